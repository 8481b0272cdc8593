/*
 * Describes the cells of a photo collage and turns them into pixel insets for a canvas. A cell is
 * built in one of two ways: from float bounds plus a mask bitmap, or from four integer edge codes.
 * In an edge code, -1 means the canvas border, 0 or more indexes a divider line, and lower values
 * push the edge further in. getImagesForSimpleGrid builds the list of edge-coded cells for a
 * numbered layout. calcRealMargins is then called on each cell with the canvas size, a margin
 * factor and the vertical and horizontal line lists; it fills the inset fields and reports whether
 * the cell still has a non-negative width and height.
 */
package com.cyrinix.photocrackerpro.collage.utils;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Instances are plain public-field holders with no validation; callers read the inset fields
 * directly after calcRealMargins has run.
 */
public class ImageDescription {
    /**
     * Selects how calcRealMargins treats the cell: 0 for edge codes, where it computes the insets,
     * and 1 for the float and mask form, where it leaves the inset fields untouched and only
     * checks them.
     */
    int mType=0;
    /**
     * Edge codes for the mType 0 form. Left and right index into the vertical line list, top and
     * bottom into the horizontal one. -1 is the canvas border, and each unit below zero beyond
     * that adds 5% of the dimension, so -2 adds 10% and -3 adds 15%.
     */
    public int iLeft,iTop,iRight,iBottom;
    /**
     * Bounds set by the float constructor; calcRealMargins never reads them, and they stay 0 for
     * edge-coded cells.
     */
    public float fTop,fLeft,fRight,fBottom;
    /**
     * Insets measured inward from the matching canvas edge, in the units of the width and height
     * given to calcRealMargins, so fRightM is the distance from the right edge and fBottomM from
     * the bottom edge. Only calcRealMargins writes them, and only for mType 0 cells; mType 1 cells
     * keep 0 unless they are set from outside.
     */
    public float fTopM,fLeftM,fRightM,fBottomM;
    /**
     * Set only through the float constructor; stays null for edge-coded cells.
     */
    public Bitmap bitmapMask=null;

    /**
     * Creates a mask cell (mType 1). Its integer edge codes stay 0, which would read as line index
     * 0, but calcRealMargins skips the code branch for this type.
     */
    public ImageDescription(float fLeft,float fTop, float fRight,float fBottom,Bitmap bitmapMaskN){
        this.fLeft=fLeft;
        this.fTop=fTop;
        this.fRight=fRight;
        this.fBottom=fBottom;
        bitmapMask=bitmapMaskN;
        mType=1;
    }
    /**
     * Creates an edge-coded cell (mType 0). The codes are stored as given and only interpreted in
     * calcRealMargins, so an index past the end of a line list fails there and not here.
     */
    public ImageDescription(int iLeft,int iTop,int iRight,int iBottom){
        this.iLeft=iLeft;
        this.iTop=iTop;
        this.iRight=iRight;
        this.iBottom=iBottom;
        mType=0;
    }

    //return null for an unknown layout
    public static List<ImageDescription> getImagesForSimpleGrid(int iCount){
        // Every call builds a new list and new cells, so callers may change them freely. Cells of
        // one layout share divider indices: two cells meeting at a line carry the same code on
        // their touching sides, so moving that line's varp moves both edges together.
        List<ImageDescription> tmp=new ArrayList<>();

        // Any iCount without a case, including 0, negatives and values above 60, adds nothing and
        // so reaches the null return below.
        switch (iCount){
            case 1:
                tmp.add(new ImageDescription(-1,-1,-1,0));
                tmp.add(new ImageDescription(-1,0,-1,-1));
                break;
            case 2:
                tmp.add(new ImageDescription(-1,-1,0,-1));
                tmp.add(new ImageDescription(0,-1,-1,-1));
                break;
            case 3:
                tmp.add(new ImageDescription(-1,-1,-1,0));
                tmp.add(new ImageDescription(-1,0,-1,-1));
                break;
            case 4:
                tmp.add(new ImageDescription(-1,-1,0,-1));
                tmp.add(new ImageDescription(0,-1,-1,-1));
                break;
            case 5:
                tmp.add(new ImageDescription(-1,-1,0,-1));
                tmp.add(new ImageDescription(0,-1,-1,0));
                tmp.add(new ImageDescription(0,0,-1,-1));
                break;
            case 6:
                tmp.add(new ImageDescription(-1,-1,0,0));
                tmp.add(new ImageDescription(-1,0,0,-1));
                tmp.add(new ImageDescription(0,-1,-1,-1));
                break;
            case 7:
                tmp.add(new ImageDescription(-1,-1,-1,0));
                tmp.add(new ImageDescription(-1,0,0,-1));
                tmp.add(new ImageDescription(0,0,-1,-1));
                break;
            case 8:
                tmp.add(new ImageDescription(-1,-1,0,0));
                tmp.add(new ImageDescription(0,-1,-1,0));
                tmp.add(new ImageDescription(-1,0,-1,-1));
                break;
            case 9:
                tmp.add(new ImageDescription(-1,-1,-1,0));
                tmp.add(new ImageDescription(-1,0,-1,1));
                tmp.add(new ImageDescription(-1,1,-1,-1));
                break;
            case 10:
                tmp.add(new ImageDescription(-1,-1,0,-1));
                tmp.add(new ImageDescription(0,-1,1,-1));
                tmp.add(new ImageDescription(1,-1,-1,-1));
                break;
            case 11:
                tmp.add(new ImageDescription(-1,-1,0,-1));
                tmp.add(new ImageDescription(0,-1,-1,0));
                tmp.add(new ImageDescription(0,0,-1,-1));
                break;
            case 12:
                tmp.add(new ImageDescription(-1,-1,-1,0));
                tmp.add(new ImageDescription(-1,0,0,-1));
                tmp.add(new ImageDescription(0,0,-1,-1));
                break;
            case 13:
                tmp.add(new ImageDescription(-1,-1,0,0));
                tmp.add(new ImageDescription(0,-1,-1,1));
                tmp.add(new ImageDescription(-1,0,0,-1));
                tmp.add(new ImageDescription(0,1,-1,-1));
                break;
            case 14:
                tmp.add(new ImageDescription(-1,-1,0,0));
                tmp.add(new ImageDescription(0,-1,-1,0));
                tmp.add(new ImageDescription(-1,0,1,-1));
                tmp.add(new ImageDescription(1,0,-1,-1));
                break;
            case 15:
                tmp.add(new ImageDescription(-1,-1,-1,0));
                tmp.add(new ImageDescription(-1,0,-1,1));
                tmp.add(new ImageDescription(-1,1,-1,2));
                tmp.add(new ImageDescription(-1,2,-1,-1));
                break;
            case 16:
                tmp.add(new ImageDescription(-1,-1,0,-1));
                tmp.add(new ImageDescription(0,-1,1,-1));
                tmp.add(new ImageDescription(1,-1,2,-1));
                tmp.add(new ImageDescription(2,-1,-1,-1));
                break;
            case 17:
                tmp.add(new ImageDescription(-1,-1,0,-1));
                tmp.add(new ImageDescription(0,-1,1,0));
                tmp.add(new ImageDescription(0,0,1,-1));
                tmp.add(new ImageDescription(1,-1,-1,-1));
                break;
            case 18:
                tmp.add(new ImageDescription(-1,-1,-1,0));
                tmp.add(new ImageDescription(-1,0,0,1));
                tmp.add(new ImageDescription(0,0,-1,1));
                tmp.add(new ImageDescription(-1,1,-1,-1));
                break;
            case 19:
                tmp.add(new ImageDescription(-1,-1,0,-1));
                tmp.add(new ImageDescription(0,-1,-1,0));
                tmp.add(new ImageDescription(0,0,-1,1));
                tmp.add(new ImageDescription(0,1,-1,-1));
                break;
            case 20:
                tmp.add(new ImageDescription(-1,-1,0,0));
                tmp.add(new ImageDescription(-1,0,0,1));
                tmp.add(new ImageDescription(-1,1,0,-1));
                tmp.add(new ImageDescription(0,-1,-1,-1));
                break;
            case 21:
                tmp.add(new ImageDescription(-1,-1,-1,0));
                tmp.add(new ImageDescription(-1,0,0,-1));
                tmp.add(new ImageDescription(0,0,1,-1));
                tmp.add(new ImageDescription(1,0,-1,-1));
                break;
            case 22:
                tmp.add(new ImageDescription(-1,-1,0,0));
                tmp.add(new ImageDescription(0,-1,1,0));
                tmp.add(new ImageDescription(1,-1,-1,0));
                tmp.add(new ImageDescription(-1,0,-1,-1));
                break;
            case 23:
                tmp.add(new ImageDescription(-1,-1,0,0));
                tmp.add(new ImageDescription(0,-1,-1,1));
                tmp.add(new ImageDescription(-1,0,0,-1));
                tmp.add(new ImageDescription(0,1,-1,-1));
                break;
            case 24:
                tmp.add(new ImageDescription(-1,-1,0,0));
                tmp.add(new ImageDescription(0,-1,-1,0));
                tmp.add(new ImageDescription(-1,0,0,-1));
                tmp.add(new ImageDescription(0,0,-1,-1));
                break;
            case 25:
                tmp.add(new ImageDescription(-1,-1,0,0));
                tmp.add(new ImageDescription(0,-1,-1,0));
                tmp.add(new ImageDescription(-1,0,1,-1));
                tmp.add(new ImageDescription(1,0,2,-1));
                tmp.add(new ImageDescription(2,0,-1,-1));
                break;
            case 26:
                tmp.add(new ImageDescription(-1,-1,0,0));
                tmp.add(new ImageDescription(-1,0,0,1));
                tmp.add(new ImageDescription(-1,1,0,-1));
                tmp.add(new ImageDescription(0,-1,-1,2));
                tmp.add(new ImageDescription(0,2,-1,-1));
                break;
            case 27:
                tmp.add(new ImageDescription(-1,-1,0,0));
                tmp.add(new ImageDescription(-1,0,0,-1));
                tmp.add(new ImageDescription(0,-1,-1,1));
                tmp.add(new ImageDescription(0,1,-1,2));
                tmp.add(new ImageDescription(0,2,-1,-1));
                break;
            case 28:
                tmp.add(new ImageDescription(-1,-1,0,0));
                tmp.add(new ImageDescription(0,-1,1,0));
                tmp.add(new ImageDescription(1,-1,-1,0));
                tmp.add(new ImageDescription(-1,0,2,-1));
                tmp.add(new ImageDescription(2,0,-1,-1));
                break;
            case 29:
                tmp.add(new ImageDescription(-1,-1,0,0));
                tmp.add(new ImageDescription(-1,0,0,-1));
                tmp.add(new ImageDescription(0,-1,1,1));
                tmp.add(new ImageDescription(0,1,1,-1));
                tmp.add(new ImageDescription(1,-1,-1,-1));
                break;
            case 30:
                tmp.add(new ImageDescription(-1,-1,0,0));
                tmp.add(new ImageDescription(0,-1,-1,0));
                tmp.add(new ImageDescription(-1,0,1,1));
                tmp.add(new ImageDescription(1,0,-1,1));
                tmp.add(new ImageDescription(-1,1,-1,-1));
                break;
            case 31:
                tmp.add(new ImageDescription(-1,-1,-1,0));
                tmp.add(new ImageDescription(-1,0,0,1));
                tmp.add(new ImageDescription(0,0,-1,1));
                tmp.add(new ImageDescription(-1,1,1,-1));
                tmp.add(new ImageDescription(1,1,-1,-1));
                break;
            case 32:
                tmp.add(new ImageDescription(-1,-1,0,-1));
                tmp.add(new ImageDescription(0,-1,1,0));
                tmp.add(new ImageDescription(0,0,1,-1));
                tmp.add(new ImageDescription(1,-1,-1,1));
                tmp.add(new ImageDescription(1,1,-1,-1));
                break;
            case 33:
                tmp.add(new ImageDescription(-1,-1,0,0));
                tmp.add(new ImageDescription(-1,0,0,-1));
                tmp.add(new ImageDescription(0,-1,1,-1));
                tmp.add(new ImageDescription(1,-1,-1,1));
                tmp.add(new ImageDescription(1,1,-1,-1));
                break;
            case 34:
                tmp.add(new ImageDescription(-1,-1,0,0));
                tmp.add(new ImageDescription(0,-1,-1,0));
                tmp.add(new ImageDescription(-1,0,-1,1));
                tmp.add(new ImageDescription(-1,1,1,-1));
                tmp.add(new ImageDescription(1,1,-1,-1));
                break;
            case 35:
                tmp.add(new ImageDescription(-1,-1,-1,0));
                tmp.add(new ImageDescription(-1,0,0,1));
                tmp.add(new ImageDescription(0,0,-1,1));
                tmp.add(new ImageDescription(-1,1,1,-1));
                tmp.add(new ImageDescription(1,1,-1,-1));
                break;
            case 36:
                tmp.add(new ImageDescription(-1,-1,0,0));
                tmp.add(new ImageDescription(0,-1,-1,0));
                tmp.add(new ImageDescription(-1,0,1,1));
                tmp.add(new ImageDescription(1,0,-1,1));
                tmp.add(new ImageDescription(-1,1,-1,-1));
                break;
            case 37:
                tmp.add(new ImageDescription(-1,-1,0,1));
                tmp.add(new ImageDescription(0,-1,-1,0));
                tmp.add(new ImageDescription(0,0,-1,1));
                tmp.add(new ImageDescription(-1,1,1,-1));
                tmp.add(new ImageDescription(1,1,2,-1));
                tmp.add(new ImageDescription(2,1,-1,-1));
                break;
            case 38:
                tmp.add(new ImageDescription(-1,-1,0,0));
                tmp.add(new ImageDescription(-1,0,0,1));
                tmp.add(new ImageDescription(-1,1,0,-1));
                tmp.add(new ImageDescription(0,-1,-1,2));
                tmp.add(new ImageDescription(0,2,1,-1));
                tmp.add(new ImageDescription(1,2,-1,-1));
                break;
            case 39:
                tmp.add(new ImageDescription(-1,-1,0,0));
                tmp.add(new ImageDescription(0,-1,1,0));
                tmp.add(new ImageDescription(1,-1,-1,0));
                tmp.add(new ImageDescription(-1,0,2,1));
                tmp.add(new ImageDescription(-1,1,2,-1));
                tmp.add(new ImageDescription(2,0,-1,-1));
                break;
            case 40:
                tmp.add(new ImageDescription(-1,-1,0,0));
                tmp.add(new ImageDescription(0,-1,1,0));
                tmp.add(new ImageDescription(-1,0,1,-1));
                tmp.add(new ImageDescription(1,-1,-1,1));
                tmp.add(new ImageDescription(1,1,-1,2));
                tmp.add(new ImageDescription(1,2,-1,-1));
                break;
            case 41:
                tmp.add(new ImageDescription(-1,-1,0,0));
                tmp.add(new ImageDescription(0,-1,-1,0));
                tmp.add(new ImageDescription(-1,0,1,1));
                tmp.add(new ImageDescription(1,0,-1,1));
                tmp.add(new ImageDescription(-1,1,2,-1));
                tmp.add(new ImageDescription(2,1,-1,-1));
                break;
            case 42:
                tmp.add(new ImageDescription(-1,-1,0,0));
                tmp.add(new ImageDescription(-1,0,0,-1));
                tmp.add(new ImageDescription(0,-1,1,1));
                tmp.add(new ImageDescription(0,1,1,-1));
                tmp.add(new ImageDescription(1,-1,-1,2));
                tmp.add(new ImageDescription(1,2,-1,-1));
                break;
            case 43:
                tmp.add(new ImageDescription(-1,-1,0,0));
                tmp.add(new ImageDescription(0,-1,-1,0));
                tmp.add(new ImageDescription(-1,0,1,1));
                tmp.add(new ImageDescription(1,0,-1,1));
                tmp.add(new ImageDescription(-1,1,2,-1));
                tmp.add(new ImageDescription(2,1,-1,-1));
                break;
            case 44:
                tmp.add(new ImageDescription(-1,-1,0,0));
                tmp.add(new ImageDescription(-1,0,0,-1));
                tmp.add(new ImageDescription(0,-1,1,1));
                tmp.add(new ImageDescription(0,1,1,-1));
                tmp.add(new ImageDescription(1,-1,-1,2));
                tmp.add(new ImageDescription(1,2,-1,-1));
                break;
            case 45:
                tmp.add(new ImageDescription(-1,-1,0,0));
                tmp.add(new ImageDescription(-1,0,0,-1));
                tmp.add(new ImageDescription(0,-1,1,0));
                tmp.add(new ImageDescription(0,0,1,-1));
                tmp.add(new ImageDescription(1,-1,-1,0));
                tmp.add(new ImageDescription(1,0,-1,-1));
                break;
            case 46:
                tmp.add(new ImageDescription(-1,-1,0,0));
                tmp.add(new ImageDescription(0,-1,-1,0));
                tmp.add(new ImageDescription(-1,0,0,1));
                tmp.add(new ImageDescription(0,0,-1,1));
                tmp.add(new ImageDescription(-1,1,0,-1));
                tmp.add(new ImageDescription(0,1,-1,-1));
                break;
            case 47:
                tmp.add(new ImageDescription(-1,-1,0,0));
                tmp.add(new ImageDescription(-1,0,0,-1));
                tmp.add(new ImageDescription(0,-1,-1,1));
                tmp.add(new ImageDescription(0,1,1,0));
                tmp.add(new ImageDescription(1,1,-1,0));
                tmp.add(new ImageDescription(0,0,-1,-1));
                break;
            case 48:
                tmp.add(new ImageDescription(-1,-1,0,0));
                tmp.add(new ImageDescription(0,-1,-1,0));
                tmp.add(new ImageDescription(-1,0,0,-1));
                tmp.add(new ImageDescription(0,0,1,1));
                tmp.add(new ImageDescription(0,1,1,-1));
                tmp.add(new ImageDescription(1,0,-1,-1));
                break;
            case 49:
                tmp.add(new ImageDescription(-1,-1,0,0));
                tmp.add(new ImageDescription(0,-1,-1,0));
                tmp.add(new ImageDescription(-1,0,0,1));
                tmp.add(new ImageDescription(0,0,-1,1));
                tmp.add(new ImageDescription(-1,1,1,-1));
                tmp.add(new ImageDescription(1,1,2,-1));
                tmp.add(new ImageDescription(2,1,-1,-1));
                break;
            case 50:
                tmp.add(new ImageDescription(-1,-1,0,0));
                tmp.add(new ImageDescription(-1,0,0,1));
                tmp.add(new ImageDescription(-1,1,0,-1));
                tmp.add(new ImageDescription(0,-1,1,2));
                tmp.add(new ImageDescription(1,-1,-1,2));
                tmp.add(new ImageDescription(0,2,1,-1));
                tmp.add(new ImageDescription(1,2,-1,-1));
                break;
            case 51:
                tmp.add(new ImageDescription(-1,-1,0,0));
                tmp.add(new ImageDescription(-1,0,0,-1));
                tmp.add(new ImageDescription(0,-1,1,0));
                tmp.add(new ImageDescription(0,0,1,-1));
                tmp.add(new ImageDescription(1,-1,-1,1));
                tmp.add(new ImageDescription(1,1,-1,2));
                tmp.add(new ImageDescription(1,2,-1,-1));
                break;
            case 52:
                tmp.add(new ImageDescription(-1,-1,0,0));
                tmp.add(new ImageDescription(0,-1,1,0));
                tmp.add(new ImageDescription(1,-1,-1,0));
                tmp.add(new ImageDescription(-1,0,2,1));
                tmp.add(new ImageDescription(2,0,-1,1));
                tmp.add(new ImageDescription(-1,1,2,-1));
                tmp.add(new ImageDescription(2,1,-1,-1));
                break;
            case 53:
                tmp.add(new ImageDescription(-1,-1,0,0));
                tmp.add(new ImageDescription(0,-1,1,0));
                tmp.add(new ImageDescription(1,-1,-1,0));
                tmp.add(new ImageDescription(-1,0,2,1));
                tmp.add(new ImageDescription(2,0,-1,1));
                tmp.add(new ImageDescription(-1,1,3,-1));
                tmp.add(new ImageDescription(3,1,-1,-1));
                break;
            case 54:
                tmp.add(new ImageDescription(-1,-1,0,0));
                tmp.add(new ImageDescription(-1,0,0,-1));
                tmp.add(new ImageDescription(0,-1,1,1));
                tmp.add(new ImageDescription(0,1,1,-1));
                tmp.add(new ImageDescription(1,-1,-1,2));
                tmp.add(new ImageDescription(1,2,-1,3));
                tmp.add(new ImageDescription(1,3,-1,-1));
                break;
            case 55:
                tmp.add(new ImageDescription(-1,-1,0,0));
                tmp.add(new ImageDescription(-1,0,0,1));
                tmp.add(new ImageDescription(-1,1,0,-1));
                tmp.add(new ImageDescription(0,-1,1,2));
                tmp.add(new ImageDescription(0,2,1,-1));
                tmp.add(new ImageDescription(1,-1,-1,3));
                tmp.add(new ImageDescription(1,3,-1,-1));
                break;
            case 56:
                tmp.add(new ImageDescription(-1,-1,0,0));
                tmp.add(new ImageDescription(0,-1,-1,0));
                tmp.add(new ImageDescription(-1,0,1,1));
                tmp.add(new ImageDescription(1,0,-1,1));
                tmp.add(new ImageDescription(-1,1,2,-1));
                tmp.add(new ImageDescription(2,1,3,-1));
                tmp.add(new ImageDescription(3,1,-1,-1));
                break;
            case 57:
                tmp.add(new ImageDescription(-1,-1,0,0));
                tmp.add(new ImageDescription(-1,0,0,-1));
                tmp.add(new ImageDescription(0,-1,1,1));
                tmp.add(new ImageDescription(0,1,1,2));
                tmp.add(new ImageDescription(0,2,1,-1));
                tmp.add(new ImageDescription(1,-1,-1,3));
                tmp.add(new ImageDescription(1,3,-1,-1));
                break;
            case 58:
                tmp.add(new ImageDescription(-1,-1,0,0));
                tmp.add(new ImageDescription(0,-1,-1,0));
                tmp.add(new ImageDescription(-1,0,1,1));
                tmp.add(new ImageDescription(1,0,2,1));
                tmp.add(new ImageDescription(2,0,-1,1));
                tmp.add(new ImageDescription(-1,1,3,-1));
                tmp.add(new ImageDescription(3,1,-1,-1));
                break;
            case 59:
                tmp.add(new ImageDescription(-1,-1,0,0));
                tmp.add(new ImageDescription(0,-1,-1,0));
                tmp.add(new ImageDescription(-1,0,0,1));
                tmp.add(new ImageDescription(-1,1,0,-1));
                tmp.add(new ImageDescription(0,0,1,1));
                tmp.add(new ImageDescription(0,1,1,-1));
                tmp.add(new ImageDescription(1,0,-1,-1));
                break;
            case 60:
                tmp.add(new ImageDescription(-1,-1,0,0));
                tmp.add(new ImageDescription(-1,0,0,-1));
                tmp.add(new ImageDescription(0,-1,-1,1));
                tmp.add(new ImageDescription(0,1,1,0));
                tmp.add(new ImageDescription(1,1,-1,0));
                tmp.add(new ImageDescription(0,0,1,-1));
                tmp.add(new ImageDescription(1,0,-1,-1));
                break;
        }

        // Turning an empty list into null means callers must check for null rather than emptiness.
        // Every listed case adds at least two cells, so a non-null result always has two or more
        // entries.
        if (tmp.isEmpty()){
            return null;
        }else{
            return tmp;
        }
    }

    /**
     * Returns true when the cell keeps a width and height of zero or more after its insets, and
     * false when either goes negative; the boxed result is never null. listHor and listVert must
     * hold every index the cell's codes use.
     */
    public Boolean calcRealMargins(float fWidth,float fHeight,float FPAR_MARGIN, List<LineDescription> listVert,List<LineDescription> listHor){
        // The margin scales with the longer side, so it is the same length on both axes. For
        // example, an 800 by 1000 canvas with a factor of 0.02 gives a margin of 20.
        float fMargin=FPAR_MARGIN*Math.max(fWidth,fHeight);

        //margins are computed only for line-indexed descriptions
        if (mType==0) {

            // A line index places the edge at the line's varp fraction of the height plus half a
            // margin. The cell on the other side of the same line takes the other half through the
            // bottom formula, so the two are one full margin apart, the same gap as at the border.
            // With height 1000, margin 20 and varp 0.5, the upper cell's fBottomM is 510, so it
            // ends at 490, and the lower cell's fTopM is 510, leaving a gap of 20.
            if (iTop >= 0) {
                fTopM = listHor.get(iTop).varp * fHeight + fMargin / 2;
            } else if (iTop == -1) {
                // -1 is the canvas border, inset by a full margin rather than a half, since no
                // neighbouring cell shares it.
                fTopM = fMargin;
            } else {
                // iTop is negative here, so the subtraction adds 5% of the height per unit. With
                // -2, height 1000 and margin 20, fTopM is 20 + 100 = 120.
                fTopM = fMargin - fHeight * 0.05f * iTop;
            }

            // Measured from the bottom edge, hence 1 minus the line fraction; the half margin
            // mirrors the one added on the top side of the same line.
            if (iBottom >= 0) {
                fBottomM = (1.0f - (listHor.get(iBottom).varp)) * fHeight + fMargin / 2;
            } else if (iBottom == -1) {
                // Border case, matching the top edge: a full margin.
                fBottomM = fMargin;
            } else {
                // Same extra inset as for the top edge; -3 with height 1000 and margin 20 gives 20
                // + 150 = 170.
                fBottomM = fMargin - fHeight * 0.05f * iBottom;
            }

            // Same rule as the top edge on the width axis. With width 800, margin 20 and varp
            // 0.25, fLeftM is 200 + 10 = 210.
            if (iLeft >= 0) {
                fLeftM = listVert.get(iLeft).varp * fWidth + fMargin / 2;
            } else if (iLeft == -1) {
                // Left canvas border: a full margin.
                fLeftM = fMargin;
            } else {
                // Extra inset of 5% of the width per unit below zero; -2 on an 800 wide canvas
                // with margin 20 gives 100.
                fLeftM = fMargin - fWidth * 0.05f * iLeft;
            }

            // Distance from the right edge. With width 800, margin 20 and varp 0.25, fRightM is
            // 600 + 10 = 610, so the cell ends at 190, 20 before the neighbour that starts at 210.
            if (iRight >= 0) {
                fRightM = (1.0f - (listVert.get(iRight).varp)) * fWidth + fMargin / 2;
            } else if (iRight == -1) {
                // Right canvas border: a full margin.
                fRightM = fMargin;
            } else {
                // Extra inset of 5% of the width per unit below zero, as on the left.
                fRightM = fMargin - fWidth * 0.05f * iRight;
            }
        }

        // Runs for both types; for mType 1 it checks whatever the inset fields already hold. A
        // size of exactly zero still passes. For example, width 800 with fLeftM 20 and fRightM 790
        // leaves -10, so the result is false.
        if (((fWidth-fLeftM-fRightM)<0)||((fHeight-fTopM-fBottomM)<0)){
            return false;
        }else{
            return  true;
        }
    }



}
