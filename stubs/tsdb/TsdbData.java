// Stand-in for the TSDB server (stubs/tsdb): the data it holds, loaded from tsdb-data.json.
package tsdb;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Metric group types; metric groups (id, 4-byte global id, hierarchy level keys, attributes,
 * metrics); subjects (a group, a value per level, gTags); and sample series (group, subject path
 * "v1>v2", metric, first time t0 in epoch seconds, step in seconds, values); phases and derived
 * groups (PhaseListOp, DerivedViewOp). See README.
 */
public class TsdbData {
	List<MgType> mgTypes = new ArrayList<>();
	List<Group> groups = new ArrayList<>();
	List<Subject> subjects = new ArrayList<>();
	List<Series> samples = new ArrayList<>();
	List<PhaseListOp.Phase> phases = new ArrayList<>();
	List<DerivedViewOp.DerivedGroup> derived = new ArrayList<>();

	static class MgType { int id; String name; }

	static class Group {
		int mgId; String glbMgId; int mgTypeId; String name; String desc; boolean vector;
		List<String> levels = new ArrayList<>();
		Map<String, String> attrs = new LinkedHashMap<>();
		List<Metric> metrics = new ArrayList<>();
	}

	static class Metric {
		int id; String name; String desc; int aggrType; int unit;
		Map<String, String> attrs = new LinkedHashMap<>();
	}

	static class Subject {
		int mgId;
		List<String> path = new ArrayList<>();
		Map<String, String> gTags = new LinkedHashMap<>();
		String key() { return String.join(">", path); }
	}

	static class Series { int mgId; String subject; int metricId; long t0; int step; double[] values; }

	public static TsdbData load(Path file) throws IOException {
		try (Reader r = Files.newBufferedReader(file)) {
			return new Gson().fromJson(r, TsdbData.class);
		}
	}

	MgType mgType(int id) {
		return mgTypes.stream().filter(t -> t.id == id).findFirst().orElse(null);
	}

	Group group(int mgId) throws TsdbError {
		for (Group g : groups)
			if (g.mgId == mgId) return g;
		throw TsdbError.notFound("Metric group " + mgId);
	}

	/** By id, or by name when the id is -1. */
	Group group(int mgId, String name) throws TsdbError {
		if (mgId != -1) return group(mgId);
		for (Group g : groups)
			if (g.name.equals(name)) return g;
		throw TsdbError.notFound("Metric group " + name);
	}

	Group groupByGlbId(String hex) throws TsdbError {
		for (Group g : groups)
			if (g.glbMgId.equalsIgnoreCase(hex)) return g;
		throw TsdbError.notFound("Metric group " + hex);
	}

	/** By id, or by name when the id is -1. */
	Metric metric(Group g, int id, String name) throws TsdbError {
		for (Metric m : g.metrics)
			if (id != -1 ? m.id == id : m.name.equals(name)) return m;
		throw TsdbError.notFound("Metric " + (id != -1 ? id : name) + " of group " + g.mgId);
	}

	List<Subject> subjects(int mgId) {
		List<Subject> list = new ArrayList<>();
		for (Subject s : subjects)
			if (mgId == -1 || s.mgId == mgId) list.add(s);
		return list;
	}

	/** Subjects of the group whose first levels match the request's tags (key, value pattern). */
	List<Subject> matching(Group g, List<String[]> tags) {
		List<Subject> list = new ArrayList<>();
		for (Subject s : subjects(g.mgId))
			if (matches(g, s, tags)) list.add(s);
		return list;
	}

	static boolean matches(Group g, Subject s, List<String[]> tags) {
		if (tags.size() > s.path.size()) return false;
		for (int i = 0; i < tags.size(); i++)
			if (!tags.get(i)[0].equalsIgnoreCase(g.levels.get(i)) || !valueMatches(tags.get(i)[1], s.path.get(i))) return false;
		return true;
	}

	/** "*" and "All" match any value; other "*" stand for any run of characters. */
	static boolean valueMatches(String pattern, String value) {
		if (pattern.equals("*") || pattern.equalsIgnoreCase("All")) return true;
		return Pattern.matches(("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q"), value);
	}

	Series series(int mgId, Subject s, int metricId) {
		for (Series x : samples)
			if (x.mgId == mgId && x.metricId == metricId && x.subject.equals(s.key())) return x;
		return null;
	}

	/** Samples of the series with t0 + i*step in [st, et), as {time, value} pairs. */
	static List<double[]> window(Series x, long st, long et) {
		List<double[]> list = new ArrayList<>();
		for (int i = 0; x != null && i < x.values.length; i++) {
			long t = x.t0 + (long) i * x.step;
			if (t >= st && t < et) list.add(new double[] {t, x.values[i]});
		}
		return list;
	}

	/** The 24-byte global metric id the metadata reply carries: group, metric, subject index, zeros. */
	byte[] glbMetricId(int mgId, int metricId, Subject s) {
		return ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN).putInt(mgId).putShort((short) metricId)
				.putInt(subjects.indexOf(s)).array();
	}
}
