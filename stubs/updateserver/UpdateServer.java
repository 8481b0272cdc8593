/*
 * Stand-in for the app's update server (the *.example hosts that update/Connector's callers name): a small
 * HTTP server on loopback answering API/<name>.asp from a catalogue it holds, with placeholder PNGs made here.
 * Start: java -cp target/classes updateserver.UpdateServer [port]; the app reaches it when the system property
 * photocracker.server holds its address (http://127.0.0.1:PORT). ItemPay (the points check) answers unpaid
 * unless a test calls setPaid(true).
 */
package updateserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Every request goes through handle. A /files/ path matching an item's category and number gets a
 * PNG, built on first request and cached per path. Any other path whose last segment ends in .asp
 * goes to answer and returns as JSON wrapped in a paramset object; the rest get 404. The catalogue
 * is fixed in the constructor. ItemPay records bought item numbers in memory under the request's
 * PrivateKey, and later lists with that key mark them buygb Y. Every request is logged for tests
 * to read, as is each inquiry whose three fields are non-blank.
 */
public class UpdateServer {
	/** The system property update/Connector reads: when set, every host the code names is sent here. */
	public static final String SETTING = "photocracker.server";

	/** One catalogue entry: a filter, sticker set, sticker or background, with its placeholder art. */
	static class Item {
		String cate, code;		// code: the category code a sticker set stands for
		int pidx, rgb, point;
		boolean isNew;
		Map<String, String> names = new HashMap<String, String>();
		float[][] holes;		// transparent photo slots of a frame, as fractions sx, sy, ex, ey
		boolean round;			// stickers and set icons are discs
	}

	private final HttpServer server;
	private final List<Item> catalogue = new ArrayList<Item>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, Set<Integer>> bought = new HashMap<String, Set<Integer>>();
	private final List<Map<String, String>> inquiries = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private volatile boolean paid;

	public UpdateServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		float[][] border = {{0.125f, 0.125f, 0.875f, 0.875f}};
		for (int i = 1; i <= 3; i++) {
			add("A02", 100 + i, 0xC04040 + i * 0x2000, i == 1 ? 0 : 10, i == 3, null, "en", "Art " + i, "ko", "아트 " + i);
			add("A03", 200 + i, 0xE0C040 - i * 0x2000, i == 1 ? 0 : 10, i == 3, null, "en", "Light " + i, "ko", "라이트 " + i);
		}
		// new sticker sets (U..) and more stickers for the built-in sets, which the app knows as S01..S03
		add("StickerCate", 1, 0xE04080, 0, true, null, "en", "Hearts", "ko", "하트").code = "U01";
		add("StickerCate", 2, 0x4080E0, 0, true, null, "en", "Stars", "ko", "별").code = "U02";
		for (int i = 1; i <= 3; i++) {
			add("U01", 300 + i, 0xE04080 - i * 0x200010, 0, false, null);
			add("U02", 310 + i, 0x4080E0 - i * 0x100020, 0, false, null);
		}
		add("S01", 321, 0x40C040, 0, false, null);
		add("S01", 322, 0x309030, 0, false, null);
		for (int i = 1; i <= 2; i++) {
			add("H01", 400 + i, 0x306030 * i, 0, i == 2, border);
			add("H02", 410 + i, 0x603030 * i, 20, false, border);
			add("H03", 420 + i, 0x303060 * i, 0, false, border);
			add("C01", 500 + i, 0x80C0A0 - i * 0x100000, 0, i == 2, null);
			add("C02", 510 + i, 0xA080C0 - i * 0x001000, 30, false, null);
			add("photocard", 600 + i, 0xF0A060 - i * 0x201000, i * 10 - 10, i == 2, border);
			add("Polaroid", 800 + i, 0xF0F0E0 - i * 0x202000, 0, i == 1, new float[][] {{0.08f, 0.08f, 0.92f, 0.75f}});
		}
		add("PhotoFrame", 701, 0x8060A0, 0, true, new float[][] {{0.1f, 0.1f, 0.48f, 0.9f}, {0.52f, 0.1f, 0.9f, 0.9f}});
		add("PhotoFrame", 702, 0x60A080, 20, false, border);
	}

	private Item add(String cate, int pidx, int rgb, int point, boolean isNew, float[][] holes, String... names) {
		Item item = new Item();
		item.cate = cate;
		item.pidx = pidx;
		item.rgb = rgb & 0xFFFFFF;
		item.point = point;
		item.isNew = isNew;
		item.holes = holes;
		item.round = cate.matches("StickerCate|[SU]\\d+");
		for (int i = 0; i + 1 < names.length; i += 2)
			item.names.put(names[i], names[i + 1]);
		catalogue.add(item);
		return item;
	}

	public void start() { server.start(); }

	public void stop() { server.stop(0); }

	/** This server's address, the value for the setting: http://127.0.0.1:PORT */
	public String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

	/** The points check passes only after a test's own call sets it. */
	public void setPaid(boolean _paid) { paid = _paid; }

	/** Inquiries received (Title, Email, Content), oldest first. */
	public List<Map<String, String>> inquiries() { return new ArrayList<Map<String, String>>(inquiries); }

	/** Every request's method and path, oldest first. */
	public List<String> requests() { return new ArrayList<String>(requests); }

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			requests.add(ex.getRequestMethod() + " " + path);
			byte[] file = file(path);
			if (file != null) {
				send(ex, 200, "image/png", file);
				return;
			}
			Map<String, List<String>> p = params(ex);
			String name = path.substring(path.lastIndexOf('/') + 1);
			Object answer = name.endsWith(".asp") ? answer(name.substring(0, name.length() - 4), p) : null;
			if (answer == null)
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			else
				send(ex, 200, "application/json; charset=utf-8", json(Collections.singletonMap("paramset", answer)).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private Map<String, Object> answer(String endpoint, Map<String, List<String>> p) {
		Map<String, Object> set = new LinkedHashMap<String, Object>();
		String lang = first(p, "Lang"), cate = first(p, "CateCode");
		switch (endpoint) {
			case "QNAWriteOk":
				Map<String, String> q = new LinkedHashMap<String, String>();
				for (String key : new String[] {"Title", "Email", "Content"})
					q.put(key, first(p, key).trim());
				boolean ok = !q.containsValue("");
				if (ok)
					inquiries.add(q);
				set.put("rt", ok ? "success" : "fail");
				set.put("rtmsg", ok ? "Your inquiry has been received. Thank you." : "Please fill in every field.");
				return set;
			case "ItemPay":
				List<String> pidx = p.containsKey("PIdx") ? p.get("PIdx") : new ArrayList<String>();
				boolean known = !pidx.isEmpty();
				for (String one : pidx)
					known &= find(one) != null;
				// Success depends only on the paid flag and on every PIdx naming an item other
				// than a sticker set. No item's point price is compared, and a request with no
				// PIdx gets nopoint.
				if (paid && known) {
					synchronized (bought) {
						for (String one : pidx)
							bought.computeIfAbsent(first(p, "PrivateKey"), k -> new HashSet<Integer>()).add(Integer.valueOf(one));
					}
				}
				set.put("rt", paid && known ? "success" : "nopoint");
				set.put("rtmsg", paid && known ? "Paid." : "Not enough points.");
				return set;
			case "StickerCate":
				boolean ko = "ko".equals(lang);
				set.put("rt", "success");
				set.put("rtmsg", ko ? "새 스티커 세트" : "New sticker sets");
				set.put("title", ko ? "스티커 세트 추가" : "Add a sticker set");
				set.put("alert", ko ? "스티커 세트를 추가했습니다" : "Sticker set added");
				List<Object> sets = new ArrayList<Object>();
				for (Item item : catalogue) {
					if (!item.cate.equals(endpoint))
						continue;
					Map<String, Object> one = new LinkedHashMap<String, Object>();
					one.put("catecode", item.code);
					one.put("img", image(item, "icon"));
					// Each set gets the same name under all 25 catenm keys, in the language asked
					// for or else English.
					for (int i = 1; i <= 25; i++)
						one.put(String.format("catenm%02d", i), name(item, lang));
					sets.add(one);
				}
				set.put("cateinfo", sets);
				return set;
			case "Filter": return list(set, "filterinfo", cate, lang, p);
			case "Sticker": return list(set, "stickerinfo", cate, lang, p);
			case "Frame": return list(set, "frameinfo", cate, lang, p);
			case "Collage": return list(set, "collageinfo", cate, lang, p);
			case "photocard": return list(set, "photocardinfo", endpoint, lang, p);
			case "PhotoFrame": return list(set, "photoframeinfo", endpoint, lang, p);
			case "Polaroid": return list(set, "polaroidinfo", endpoint, lang, p);
			default: return null;
		}
	}

	/** The catalogue's items of one category, in the fields the app reads for that list. */
	private Map<String, Object> list(Map<String, Object> set, String key, String cate, String lang, Map<String, List<String>> p) {
		Set<Integer> mine;
		synchronized (bought) {
			mine = new HashSet<Integer>(bought.getOrDefault(first(p, "PrivateKey"), Collections.<Integer>emptySet()));
		}
		List<Object> items = new ArrayList<Object>();
		for (Item item : catalogue) {
			if (!item.cate.equals(cate))
				continue;
			Map<String, Object> one = new LinkedHashMap<String, Object>();
			one.put("pidx", item.pidx);
			if (key.equals("stickerinfo")) {
				one.put("img", image(item, "img"));
				items.add(one);
				continue;
			}
			String full = image(item, "img"), thumb = image(item, "thumb");
			if (key.equals("filterinfo")) {
				one.put("filterurl", full);
				one.put("imgurl", thumb);
				one.put("content", name(item, lang));
				one.put("conurl", image(item, "sample"));
			} else {
				one.put("simg", full);
				one.put("timg", thumb);
			}
			if (key.equals("photocardinfo"))
				putSlot(one, item.holes[0]);
			if (key.equals("photoframeinfo")) {
				one.put("imgcount", item.holes.length);
				List<Object> slots = new ArrayList<Object>();
				for (float[] hole : item.holes)
					slots.add(putSlot(new LinkedHashMap<String, Object>(), hole));
				one.put("positioninfo", slots);
			}
			one.put("paygb", item.point > 0 ? "Y" : "N");
			one.put("point", String.valueOf(item.point));
			one.put("buygb", mine.contains(item.pidx) ? "Y" : "N");
			// Always N in this server.
			one.put("progb", "N");
			one.put("newgb", item.isNew ? "Y" : "N");
			items.add(one);
		}
		set.put(key, items);
		return set;
	}

	private static Map<String, Object> putSlot(Map<String, Object> map, float[] hole) {
		map.put("sx", hole[0]);
		map.put("sy", hole[1]);
		map.put("ex", hole[2]);
		map.put("ey", hole[3]);
		return map;
	}

	private Item find(String pidx) {
		for (Item item : catalogue)
			if (String.valueOf(item.pidx).equals(pidx) && !item.cate.equals("StickerCate"))
				return item;
		return null;
	}

	private static String name(Item item, String lang) {
		return item.names.getOrDefault(lang, item.names.getOrDefault("en", ""));
	}

	/** The URL of an item's image: kind img (the full image), thumb, sample (a filter's example) or icon (a sticker set's). */
	private String image(Item item, String kind) {
		return url() + "/files/" + item.cate + "/" + kind + "_" + item.pidx + ".png";
	}

	/** The file behind an image URL, made on first use: the item's colour, with its photo slots cut out. */
	private synchronized byte[] file(String path) {
		Matcher m = Pattern.compile("/files/(\\w+)/(img|thumb|sample|icon)_(\\d+)\\.png").matcher(path);
		Item item = null;
		for (int i = 0; m.matches() && item == null && i < catalogue.size(); i++)
			if (catalogue.get(i).cate.equals(m.group(1)) && String.valueOf(catalogue.get(i).pidx).equals(m.group(3)))
				item = catalogue.get(i);
		if (item != null && !files.containsKey(path)) {
			String kind = m.group(2);
			int w = kind.equals("thumb") ? 80 : kind.equals("icon") ? 64 : kind.equals("sample") || item.round ? 160 : 240;
			int h = item.cate.equals("Polaroid") ? w * 6 / 5 : w;
			files.put(path, png(w, h, item.rgb, item.round, kind.equals("img") ? item.holes : null));
		}
		return item == null ? null : files.get(path);
	}

	/** A PNG (RGBA) of one colour: a disc when round, with transparent holes given as fractions. */
	static byte[] png(int w, int h, int rgb, boolean round, float[][] holes) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				for (int y = 0; y < h; y++) {
					z.write(0);
					for (int x = 0; x < w; x++) {
						float fx = (x + 0.5f) / w, fy = (y + 0.5f) / h;
						boolean clear = round && (fx - 0.5f) * (fx - 0.5f) + (fy - 0.5f) * (fy - 0.5f) > 0.25f;
						for (int i = 0; holes != null && i < holes.length; i++)
							clear |= fx >= holes[i][0] && fx < holes[i][2] && fy >= holes[i][1] && fy < holes[i][3];
						z.write(new byte[] {(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb, (byte) (clear ? 0 : 255)});
					}
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(png);
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			DataOutputStream hd = new DataOutputStream(header);
			hd.writeInt(w);
			hd.writeInt(h);
			hd.write(new byte[] {8, 6, 0, 0, 0});	// 8 bits, RGBA
			chunk(out, "IHDR", header.toByteArray());
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeInt(data.length);
		out.write(t);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}

	/** The request's parameters from its query and its form body; a name may repeat. */
	private static Map<String, List<String>> params(HttpExchange ex) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, List<String>> p = new HashMap<String, List<String>>();
		for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
			int eq = part.indexOf('=');
			if (eq > 0)
				p.computeIfAbsent(decode(part.substring(0, eq)), k -> new ArrayList<String>()).add(decode(part.substring(eq + 1)));
		}
		return p;
	}

	private static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private static String first(Map<String, List<String>> p, String key) {
		return p.containsKey(key) ? p.get(key).get(0) : "";
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** JSON text of maps, lists, strings and numbers. */
	static String json(Object value) {
		if (value instanceof Map) {
			StringBuilder sb = new StringBuilder("{");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
				sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey().toString())).append(':').append(json(e.getValue()));
			return sb.append('}').toString();
		}
		if (value instanceof List) {
			StringBuilder sb = new StringBuilder("[");
			for (Object one : (List<?>) value)
				sb.append(sb.length() > 1 ? "," : "").append(json(one));
			return sb.append(']').toString();
		}
		if (value instanceof Number)
			return value.toString();
		StringBuilder sb = new StringBuilder("\"");
		for (char c : value.toString().toCharArray())
			sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return sb.append('"').toString();
	}

	public static void main(String[] args) throws IOException {
		UpdateServer server = new UpdateServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		server.start();
		System.out.println("Update server at " + server.url() + " (run the app with -D" + SETTING + "=" + server.url() + ")");
	}
}
