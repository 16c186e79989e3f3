// Stand-in data for the AMap search services (district, geocode, POI) and the location stand-in:
// a small table of places, one per line: code, name, level (1 province, 2 city, 3 district,
// 4 POI), parentCode, lng, lat[, address], tab-separated. The bundled address database
// (AddressInf) is built from the levels 1-3 of this same table, in this order.
package com.amap.api.services.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PlaceTable {

	public static final String TABLE = """
			320000	江苏省	1	0	118.7633	32.0615
			320100	南京市	2	320000	118.7969	32.0603
			320102	玄武区	3	320100	118.7975	32.0486
			320104	秦淮区	3	320100	118.7945	32.0393
			320106	鼓楼区	3	320100	118.7698	32.0663
			320500	苏州市	2	320000	120.5853	31.2990
			320505	虎丘区	3	320500	120.5662	31.2946
			320506	吴中区	3	320500	120.6317	31.2640
			320508	姑苏区	3	320500	120.6177	31.3361
			330000	浙江省	1	0	120.1529	30.2875
			330100	杭州市	2	330000	120.1551	30.2741
			330102	上城区	3	330100	120.1693	30.2426
			330106	西湖区	3	330100	120.1302	30.2595
			330108	滨江区	3	330100	120.2119	30.2083
			330200	宁波市	2	330000	121.5503	29.8746
			330203	海曙区	3	330200	121.5510	29.8592
			330212	鄞州区	3	330200	121.5470	29.8169
			440000	广东省	1	0	113.2665	23.1322
			440100	广州市	2	440000	113.2644	23.1291
			440103	荔湾区	3	440100	113.2440	23.1259
			440104	越秀区	3	440100	113.2668	23.1290
			440105	海珠区	3	440100	113.3172	23.0838
			440106	天河区	3	440100	113.3612	23.1247
			440300	深圳市	2	440000	114.0579	22.5431
			440303	罗湖区	3	440300	114.1315	22.5484
			440304	福田区	3	440300	114.0554	22.5219
			440305	南山区	3	440300	113.9304	22.5330
			440600	佛山市	2	440000	113.1214	23.0215
			440604	禅城区	3	440600	113.1227	23.0094
			440606	顺德区	3	440600	113.2937	22.8050
			B0320106001	五台山体育中心	4	320106	118.7740	32.0570	南京市鼓楼区广州路2号
			B0320102001	玄武湖公园	4	320102	118.7960	32.0730	南京市玄武区玄武巷1号
			B0320104001	秦淮区体育馆	4	320104	118.8020	32.0210	南京市秦淮区大光路55号
			B0320508001	苏州市体育中心	4	320508	120.6000	31.3070	苏州市姑苏区三香路1111号
			B0320508002	拙政园	4	320508	120.6290	31.3240	苏州市姑苏区东北街178号
			B0320506001	吴中体育中心	4	320506	120.6150	31.2620	苏州市吴中区东吴北路
			B0330106001	黄龙体育中心	4	330106	120.1364	30.2693	杭州市西湖区黄龙路1号
			B0330106002	太子湾公园	4	330106	120.1540	30.2330	杭州市西湖区南山路
			B0330108001	滨江体育馆	4	330108	120.2100	30.2100	杭州市滨江区江汉路
			B0330203001	宁波体育馆	4	330203	121.5400	29.8700	宁波市海曙区长春路
			B0330203002	月湖公园	4	330203	121.5450	29.8690	宁波市海曙区偃月街
			B0330212001	鄞州公园	4	330212	121.5580	29.8280	宁波市鄞州区惠风西路
			B0440106001	天河体育中心	4	440106	113.3245	23.1380	广州市天河区天河路299号
			B0440106002	广东奥林匹克体育中心	4	440106	113.4423	23.1404	广州市天河区奥体路
			B0440104001	越秀公园	4	440104	113.2731	23.1407	广州市越秀区解放北路988号
			B0440105001	海珠湖公园	4	440105	113.3274	23.0822	广州市海珠区新滘中路
			B0440305001	深圳湾体育中心	4	440305	113.9450	22.5197	深圳市南山区滨海大道3001号
			B0440304001	莲花山公园	4	440304	114.0601	22.5541	深圳市福田区红荔路6030号
			B0440303001	深圳体育馆	4	440303	114.1000	22.5520	深圳市罗湖区笋岗西路3001号
			B0440604001	佛山世纪莲体育中心	4	440604	113.1190	23.0020	佛山市禅城区文华南路
			B0440606001	顺峰山公园	4	440606	113.2560	22.8190	佛山市顺德区顺峰山路
			""";

	public static class Place {
		public final String code, name, address;
		public final int level;
		public final double lng, lat;
		public Place parent;
		public final List<Place> children = new ArrayList<Place>();

		Place(String[] cols) {
			code = cols[0];
			name = cols[1];
			level = Integer.parseInt(cols[2]);
			lng = Double.parseDouble(cols[4]);
			lat = Double.parseDouble(cols[5]);
			address = cols.length > 6 ? cols[6] : null;
		}

		/** The place itself or the ancestor at the given level (null if none). */
		public Place atLevel(int wanted) {
			Place place = this;
			while (place != null && place.level > wanted) {
				place = place.parent;
			}
			return place != null && place.level == wanted ? place : null;
		}

		/** Whether this place is area or lies inside it. */
		public boolean isIn(Place area) {
			for (Place place = this; place != null; place = place.parent) {
				if (place == area) return true;
			}
			return false;
		}

		/** Province, city and district names joined, e.g. 广东省广州市天河区. */
		public String fullName() {
			String full = level < 4 ? name : "";
			for (Place place = parent; place != null; place = place.parent) {
				full = place.name + full;
			}
			return full;
		}
	}

	private static Map<String, Place> places;

	/** All places, in table order. */
	public static synchronized List<Place> all() {
		if (places == null) {
			places = new LinkedHashMap<String, Place>();
			for (String line : TABLE.split("\n")) {
				if (line.trim().length() == 0) continue;
				String[] cols = line.split("\t");
				Place place = new Place(cols);
				place.parent = places.get(cols[3]);
				if (place.parent != null) place.parent.children.add(place);
				places.put(place.code, place);
			}
		}
		return new ArrayList<Place>(places.values());
	}

	public static Place byCode(String code) {
		all();
		return code == null ? null : places.get(code);
	}

	/** Provinces, cities and districts named name; "广州" also finds 广州市. */
	public static List<Place> byName(String name) {
		List<Place> found = new ArrayList<Place>();
		if (name == null || name.length() == 0) return found;
		for (Place place : all()) {
			if (place.level < 4 && (place.name.equals(name) || stripSuffix(place.name).equals(name))) {
				found.add(place);
			}
		}
		return found;
	}

	/** The area a caller names by code or by name (first match), or null. */
	public static Place area(String codeOrName) {
		Place place = byCode(codeOrName);
		if (place != null) return place;
		List<Place> found = byName(codeOrName);
		return found.isEmpty() ? null : found.get(0);
	}

	/** The district whose centre is nearest to the point. */
	public static Place nearestDistrict(double lat, double lng) {
		Place best = null;
		double bestDist = Double.MAX_VALUE;
		for (Place place : all()) {
			double d = (place.lat - lat) * (place.lat - lat) + (place.lng - lng) * (place.lng - lng);
			if (place.level == 3 && d < bestDist) {
				best = place;
				bestDist = d;
			}
		}
		return best;
	}

	private static String stripSuffix(String name) {
		return name.length() > 2 && (name.endsWith("省") || name.endsWith("市") || name.endsWith("区"))
				? name.substring(0, name.length() - 1) : name;
	}
}
