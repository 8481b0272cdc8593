/*
 * Holds fixed tables of divider lines for numbered collage layouts. Each LineDescription keeps two
 * small integer values and a position fraction, and each of the two static lookups builds a new
 * list of them for a layout type from 1 to 60. The lookups share no state and are keyed by the
 * same type number. For types 2, 4, 10 and 16 only getVLinesForSimpleGrid yields lines, for 1, 3,
 * 9 and 15 only getHLinesForGrid does, and for every other type in range both do. Any type outside
 * 1..60 makes both return null, so callers must check for null before iterating.
 */
package com.cyrinix.photocrackerpro.collage.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @describe 对应网格线描述信息
 */
public class LineDescription {
	/**
	 * startp and endp only ever take -1, 0, 1 or 2 in the tables below. The -1 initializers are
	 * always overwritten, because the single constructor assigns both fields.
	 */
	public int startp=-1;
	public int endp=-1;
	/**
	 * varp is a fraction. Across both tables it lies between 0.246 and 0.7552. Like the fields
	 * above, its 0.5f initializer is always replaced by the constructor.
	 */
	public float varp=0.5f;
	/**
	 * Stores the three values exactly as given, with no range or ordering check. Code that builds
	 * new entries must keep to the value ranges used in the tables.
	 */
	public LineDescription(int startp,int endp,float varp){
		this.startp=startp;
		this.endp=endp;
		this.varp=varp;
	}
	
	/**
	 * Builds a fresh ArrayList on each call, so a caller may modify the result without changing
	 * later lookups. Every case that does not return null adds at least one entry. Null therefore
	 * means "no lines here" or "unknown type", and an empty list is never returned.
	 */
	public static List<LineDescription> getHLinesForGrid(int type){
		List<LineDescription> lines=new ArrayList<LineDescription>();
		switch(type){
		case 1:
			lines.add(new LineDescription(-1,-1,0.5f));
			break;
		case 2:
			// Type 2 has no entry in this table. Its single line comes from getVLinesForSimpleGrid
			// at 0.514. The same holds for types 4, 10 and 16.
			return null;
		case 3:
			lines.add(new LineDescription(-1,-1,0.246f));
			break;
		case 4:
			return null;
		case 5:
			lines.add(new LineDescription(0,-1,0.5f));
			break;
		case 6:
			lines.add(new LineDescription(-1,0,0.5f));
			break;
		case 7:
			lines.add(new LineDescription(-1,-1,0.5f));
			break;
		case 8:
			lines.add(new LineDescription(-1,-1,0.5f));
			break;
		case 9:
			lines.add(new LineDescription(-1,-1,0.3333333f));
			// 2f/3 is float division, about 0.6666667. Together with 0.3333333 it places two lines
			// at one and two thirds.
			lines.add(new LineDescription(-1,-1,2f/3));
			break;
		case 10:
			return null;
		case 11:
			lines.add(new LineDescription(0,-1,0.5f));
			break;
		case 12:
			lines.add(new LineDescription(-1,-1,0.706f));
			break;
		case 13:
			lines.add(new LineDescription(-1,0,0.322f));
			lines.add(new LineDescription(0,-1,0.601f));
			break;
		case 14:
			lines.add(new LineDescription(-1,-1,0.489f));
			break;
		case 15:
			// Type 15 gives three lines with -1 for both values, at roughly quarter steps: 0.259,
			// 0.510 and 0.748. It has no entry in the other table.
			lines.add(new LineDescription(-1,-1,0.259f));
			lines.add(new LineDescription(-1,-1,0.510f));
			lines.add(new LineDescription(-1,-1,0.748f));
			break;
		case 16:
			return null;
		case 17:
			lines.add(new LineDescription(0,1,0.503f));
			break;
		case 18:
			lines.add(new LineDescription(-1,-1,0.322f));
			lines.add(new LineDescription(-1,-1,0.657f));
			break;
		case 19:
			lines.add(new LineDescription(0,-1,0.329f));
			lines.add(new LineDescription(0,-1,0.664f));
			break;
		case 20:
			lines.add(new LineDescription(-1,0,0.3357f));
			lines.add(new LineDescription(-1,0,0.664f));
			break;
		case 21:
			lines.add(new LineDescription(-1,-1,0.4965f));
			break;
		case 22:
			lines.add(new LineDescription(-1,-1,0.503f));
			break;
		case 23:
			// Entries within a type are not sorted by varp: here 0.601 comes before 0.322, and
			// types 47 and 60 do the same. Code that needs ascending positions must sort the list
			// itself.
			lines.add(new LineDescription(-1,0,0.601f));
			lines.add(new LineDescription(0,-1,0.322f));
			break;
		case 24:
			lines.add(new LineDescription(-1,-1,0.5035f));
			break;
		case 25:
			lines.add(new LineDescription(-1,-1,0.5f));
			break;
		case 26:
			lines.add(new LineDescription(-1,0,0.3333333f));
			lines.add(new LineDescription(-1,0,2f/3));
			lines.add(new LineDescription(0,-1,0.5f));
			break;
		case 27:
			lines.add(new LineDescription(-1,0,0.5f));
			lines.add(new LineDescription(0,-1,0.3333333f));
			lines.add(new LineDescription(0,-1,2f/3));
			break;
		case 28:
			lines.add(new LineDescription(-1,-1,0.5f));
			break;
		case 29:
			lines.add(new LineDescription(-1,0,0.3f));
			lines.add(new LineDescription(0,1,0.5f));
			break;
		case 30:
			lines.add(new LineDescription(-1,-1,0.322f));
			lines.add(new LineDescription(-1,-1,0.657f));
			break;
		case 31:
			lines.add(new LineDescription(-1,-1,0.343f));
			lines.add(new LineDescription(-1,-1,0.678f));
			break;
		case 32:
			lines.add(new LineDescription(0,1,0.496f));
			lines.add(new LineDescription(1,-1,0.699f));
			break;
		case 33:
			lines.add(new LineDescription(-1,0,0.5f));
			lines.add(new LineDescription(1,-1,0.5f));
			break;
		case 34:
			lines.add(new LineDescription(-1,-1,0.322f));
			lines.add(new LineDescription(-1,-1,0.657f));
			break;
		case 35:
			lines.add(new LineDescription(-1,-1,0.322f));
			lines.add(new LineDescription(-1,-1,0.657f));
			break;
		case 36:
			lines.add(new LineDescription(-1,-1,0.3333333f));
			lines.add(new LineDescription(-1,-1,2f/3));
			break;
		case 37:
			lines.add(new LineDescription(0,-1,0.287f));
			lines.add(new LineDescription(-1,-1,0.573f));
			break;
		case 38:
			lines.add(new LineDescription(-1,0,0.3356f));
			lines.add(new LineDescription(-1,0,0.671f));
			lines.add(new LineDescription(0,-1,0.503f));
			break;
		case 39:
			lines.add(new LineDescription(-1,-1,0.4266f));
			// An endp of 2 appears only here in this table. In getVLinesForSimpleGrid the value 2
			// appears only once, as the startp of type 38.
			lines.add(new LineDescription(-1,2,0.713f));
			break;
		case 40:
			lines.add(new LineDescription(-1,1,0.4965f));
			lines.add(new LineDescription(1,-1,0.3287f));
			lines.add(new LineDescription(1,-1,0.664f));
			break;
		case 41:
			lines.add(new LineDescription(-1,-1,0.322f));
			lines.add(new LineDescription(-1,-1,0.657f));
			break;
		case 42:
			lines.add(new LineDescription(-1,0,0.294f));
			lines.add(new LineDescription(0,1,0.4965f));
			lines.add(new LineDescription(1,-1,0.699f));
			break;
		case 43:
			lines.add(new LineDescription(-1,-1,0.343f));
			lines.add(new LineDescription(-1,-1,0.678f));
			break;
		case 44:
			// Type 44 uses the same start and end sequence as type 42, with its outer positions
			// swapped: 0.699 and 0.294.
			lines.add(new LineDescription(-1,0,0.699f));
			lines.add(new LineDescription(0,1,0.4965f));
			lines.add(new LineDescription(1,-1,0.294f));
			break;
		case 45:
			lines.add(new LineDescription(-1,-1,0.4965f));
			break;
		case 46:
			lines.add(new LineDescription(-1,-1,0.3217f));
			lines.add(new LineDescription(-1,-1,0.657f));
			break;
		case 47:
			lines.add(new LineDescription(-1,-1,0.657f));
			lines.add(new LineDescription(0,-1,0.322f));
			break;
		case 48:
			lines.add(new LineDescription(-1,-1,0.503f));
			lines.add(new LineDescription(0,1,0.755f));
			break;
		case 49:
			lines.add(new LineDescription(-1,-1,0.2867f));
			lines.add(new LineDescription(-1,-1,0.5734f));
			break;
		case 50:
			lines.add(new LineDescription(-1,0,0.3357f));
			lines.add(new LineDescription(-1,0,0.671f));
			lines.add(new LineDescription(0,-1,0.503f));
			break;
		case 51:
			lines.add(new LineDescription(-1,1,0.503f));
			lines.add(new LineDescription(1,-1,0.3357f));
			lines.add(new LineDescription(1,-1,0.671f));
			break;
		case 52:
			lines.add(new LineDescription(-1,-1,0.4266f));
			lines.add(new LineDescription(-1,-1,0.713f));
			break;
		case 53:
			lines.add(new LineDescription(-1,-1,0.3217f));
			lines.add(new LineDescription(-1,-1,0.657f));
			break;
		case 54:
			// Four entries is the most any type has in either table. Here that happens for types
			// 54, 55 and 57, and for 53, 56 and 58 in the other table.
			lines.add(new LineDescription(-1,0,0.2937f));
			lines.add(new LineDescription(0,1,0.4965f));
			lines.add(new LineDescription(1,-1,0.3217f));
			lines.add(new LineDescription(1,-1,0.6643f));
			break;
		case 55:
			lines.add(new LineDescription(-1,0,0.3217f));
			lines.add(new LineDescription(-1,0,0.6643f));
			lines.add(new LineDescription(0,1,0.4266f));
			lines.add(new LineDescription(1,-1,0.5030f));
			break;
		case 56:
			lines.add(new LineDescription(-1,-1,0.3427f));
			lines.add(new LineDescription(-1,-1,0.6783f));
			break;
		case 57:
			lines.add(new LineDescription(-1,0,0.4965f));
			lines.add(new LineDescription(0,1,0.3287f));
			lines.add(new LineDescription(0,1,0.6853f));
			lines.add(new LineDescription(1,-1,0.4965f));
			break;
		case 58:
			lines.add(new LineDescription(-1,-1,0.3217f));
			lines.add(new LineDescription(-1,-1,0.6573f));
			break;
		case 59:
			lines.add(new LineDescription(-1,-1,0.503f));
			lines.add(new LineDescription(-1,1,0.755f));
			break;
		case 60:
			lines.add(new LineDescription(-1,-1,0.6573f));
			lines.add(new LineDescription(0,-1,0.3217f));
			break;
		// Reached for 0, for negative numbers and for anything above 60. It returns null, the same
		// as the types that have no lines here.
		default:
			return null;
		}
		return lines;
	}
	
	/**
	 * Follows the same contract as getHLinesForGrid: it returns a new list on each call and never
	 * an empty one. It returns null for types 1, 3, 9 and 15 and for anything outside 1..60. Each
	 * of those four types gets its lines from the other table instead, for example type 9 at
	 * 0.3333333 and 2f/3.
	 */
	public static List<LineDescription> getVLinesForSimpleGrid(int type){
		List<LineDescription> lines=new ArrayList<LineDescription>();
		switch(type){
		case 1:
			return null;
		case 2:
			lines.add(new LineDescription(-1,-1,0.514f));
			break;
		case 3:
			return null;
		case 4:
			// Type 4's only line is at 0.3, and it has none in getHLinesForGrid.
			lines.add(new LineDescription(-1,-1,0.3f));
			break;
		case 5:
			lines.add(new LineDescription(-1,-1,0.5f));
			break;
		case 6:
			lines.add(new LineDescription(-1,-1,0.514f));
			break;
		case 7:
			lines.add(new LineDescription(0,-1,0.5f));
			break;
		case 8:
			lines.add(new LineDescription(-1,0,0.5f));
			break;
		case 9:
			return null;
		case 10:
			lines.add(new LineDescription(-1,-1,0.3356f));
			lines.add(new LineDescription(-1,-1,0.678f));
			break;
		case 11:
			lines.add(new LineDescription(-1,-1,0.741f));
			break;
		case 12:
			lines.add(new LineDescription(0,-1,0.5f));
			break;
		case 13:
			lines.add(new LineDescription(-1,-1,0.489f));
			break;
		case 14:
			// Unsorted again: 0.678 is listed before 0.399.
			lines.add(new LineDescription(-1,0,0.678f));
			lines.add(new LineDescription(0,-1,0.399f));
			break;
		case 15:
			return null;
		case 16:
			lines.add(new LineDescription(-1,-1,0.252f));
			lines.add(new LineDescription(-1,-1,0.489f));
			lines.add(new LineDescription(-1,-1,0.741f));
			break;
		case 17:
			lines.add(new LineDescription(-1,-1,0.322f));
			lines.add(new LineDescription(-1,-1,0.657f));
			break;
		case 18:
			lines.add(new LineDescription(0,1,0.4965f));
			break;
		case 19:
			lines.add(new LineDescription(-1,-1,0.4965f));
			break;
		case 20:
			lines.add(new LineDescription(-1,-1,0.5034f));
			break;
		case 21:
			lines.add(new LineDescription(0,-1,0.3357f));
			lines.add(new LineDescription(0,-1,0.671f));
			break;
		case 22:
			lines.add(new LineDescription(-1,0,0.3357f));
			lines.add(new LineDescription(-1,0,0.671f));
			break;
		case 23:
			lines.add(new LineDescription(-1,-1,0.51f));
			break;
		case 24:
			lines.add(new LineDescription(-1,-1,0.5035f));
			break;
		case 25:
			lines.add(new LineDescription(-1,0,0.5f));
			lines.add(new LineDescription(0,-1,0.3333333f));
			lines.add(new LineDescription(0,-1,2f/3));
			break;
		case 26:
			lines.add(new LineDescription(-1,-1,0.5f));
			break;
		case 27:
			lines.add(new LineDescription(-1,-1,0.5f));
			break;
		case 28:
			lines.add(new LineDescription(-1,0,0.3333333f));
			lines.add(new LineDescription(-1,0,2f/3));
			lines.add(new LineDescription(0,-1,0.5f));
			break;
		case 29:
			lines.add(new LineDescription(-1,-1,0.3333333f));
			lines.add(new LineDescription(-1,-1,2f/3));
			break;
		case 30:
			lines.add(new LineDescription(-1,0,0.699f));
			lines.add(new LineDescription(0,1,0.496f));
			break;
		case 31:
			lines.add(new LineDescription(0,1,0.503f));
			lines.add(new LineDescription(1,-1,0.3f));
			break;
		case 32:
			lines.add(new LineDescription(-1,-1,0.343f));
			lines.add(new LineDescription(-1,-1,0.678f));
			break;
		case 33:
			lines.add(new LineDescription(-1,-1,0.3333333f));
			lines.add(new LineDescription(-1,-1,2f/3));
			break;
		case 34:
			lines.add(new LineDescription(-1,0,0.503f));
			lines.add(new LineDescription(1,-1,0.503f));
			break;
		case 35:
			lines.add(new LineDescription(0,1,0.503f));
			lines.add(new LineDescription(1,-1,0.503f));
			break;
		case 36:
			lines.add(new LineDescription(-1,0,0.5f));
			lines.add(new LineDescription(0,1,0.5f));
			break;
		case 37:
			lines.add(new LineDescription(-1,1,0.503f));
			lines.add(new LineDescription(1,-1,0.336f));
			lines.add(new LineDescription(1,-1,0.671f));
			break;
		case 38:
			lines.add(new LineDescription(-1,-1,0.4266f));
			lines.add(new LineDescription(2,-1,0.713f));
			break;
		case 39:
			lines.add(new LineDescription(-1,0,0.329f));
			lines.add(new LineDescription(-1,0,0.664f));
			lines.add(new LineDescription(0,-1,0.4965f));
			break;
		case 40:
			lines.add(new LineDescription(-1,0,0.2867f));
			lines.add(new LineDescription(-1,-1,0.573f));
			break;
		case 41:
			lines.add(new LineDescription(-1,0,0.699f));
			lines.add(new LineDescription(0,1,0.4965f));
			lines.add(new LineDescription(1,-1,0.294f));
			break;
		case 42:
			lines.add(new LineDescription(-1,-1,0.3426f));
			lines.add(new LineDescription(-1,-1,0.678f));
			break;
		case 43:
			lines.add(new LineDescription(-1,0,0.2937f));
			lines.add(new LineDescription(0,1,0.49655f));
			lines.add(new LineDescription(1,-1,0.699f));
			break;
		case 44:
			lines.add(new LineDescription(-1,-1,0.322f));
			lines.add(new LineDescription(-1,-1,0.657f));
			break;
		case 45:
			lines.add(new LineDescription(-1,-1,0.322f));
			lines.add(new LineDescription(-1,-1,0.657f));
			break;
		case 46:
			lines.add(new LineDescription(-1,-1,0.503f));
			break;
		case 47:
			lines.add(new LineDescription(-1,-1,0.503f));
			// (1,0) is the only entry in either table whose startp is greater than a non-negative
			// endp. Code must not assume startp < endp.
			lines.add(new LineDescription(1,0,0.755f));
			break;
		case 48:
			lines.add(new LineDescription(-1,-1,0.343f));
			lines.add(new LineDescription(0,-1,0.678f));
			break;
		case 49:
			lines.add(new LineDescription(-1,1,0.503f));
			lines.add(new LineDescription(1,-1,0.3357f));
			lines.add(new LineDescription(1,-1,0.671f));
			break;
		case 50:
			lines.add(new LineDescription(-1,-1,0.4266f));
			lines.add(new LineDescription(-1,-1,0.713f));
			break;
		case 51:
			lines.add(new LineDescription(-1,-1,0.287f));
			lines.add(new LineDescription(-1,-1,0.5734f));
			break;
		case 52:
			lines.add(new LineDescription(-1,0,0.3357f));
			lines.add(new LineDescription(-1,0,0.671f));
			lines.add(new LineDescription(0,-1,0.503f));
			break;
		case 53:
			lines.add(new LineDescription(-1,0,0.3217f));
			lines.add(new LineDescription(-1,0,0.6643f));
			lines.add(new LineDescription(0,1,0.4965f));
			lines.add(new LineDescription(1,-1,0.2937f));
			break;
		case 54:
			lines.add(new LineDescription(-1,-1,0.3427f));
			lines.add(new LineDescription(-1,-1,0.6783f));
			break;
		case 55:
			lines.add(new LineDescription(-1,-1,0.3217f));
			lines.add(new LineDescription(-1,-1,0.6573f));
			break;
		case 56:
			lines.add(new LineDescription(-1,0,0.503f));
			lines.add(new LineDescription(0,1,0.4266f));
			lines.add(new LineDescription(1,-1,0.3217f));
			lines.add(new LineDescription(1,-1,0.6643f));
			break;
		case 57:
			lines.add(new LineDescription(-1,-1,0.3217f));
			lines.add(new LineDescription(-1,-1,0.6573f));
			break;
		case 58:
			lines.add(new LineDescription(-1,0,0.503f));
			lines.add(new LineDescription(0,1,0.3147f));
			lines.add(new LineDescription(0,1,0.6713f));
			lines.add(new LineDescription(1,-1,0.503f));
			break;
		case 59:	
			lines.add(new LineDescription(-1,-1,0.3427f));
			lines.add(new LineDescription(-1,1,0.6783f));
			break;
		case 60:
			lines.add(new LineDescription(-1,-1,0.503f));
			lines.add(new LineDescription(1,-1,0.7552f));
			break;
		// Same out-of-range handling as the other table: 0, negative numbers and values above 60
		// give null.
		default:
			return null;
		}
		return lines;
	}
}
