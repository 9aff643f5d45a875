// Stand-in for the TSDB server (stubs/tsdb): SLO summary over the samples in a window (opcode 21).
package tsdb;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Request (SLOSummaryRequestHandler): st, et, viewBy, phase id, 2 reserved, data filter, metric
 * count and offset, preset, event day, time window, flags, SLO count, then per SLO its id, its
 * config (JSON, see Config) and its corrections (start and duration in seconds).
 * The window is [st, et), or the phase's when the preset is a phase (29) held in the data. Each
 * sample of the SLO's metric in the window, outside the corrections, is one event, good when at
 * most threshold. Per subject matching the SLO's subject pattern, buckets of viewBy seconds (one
 * bucket when 0) carry the good, total and bad events, status (good in percent), state (0 at or
 * above warn, 1 at or above target, 2 below), error budget left in percent (eblp), and per event
 * the budget left (burndown), the burn rate and an uptime entry (start, step, 1 good / 0 bad).
 * Reply (SLOSummaryResponseHandler): response times, SLO count, per SLO its metadata and per
 * subject its meta, name, gTags, frequency and buckets.
 */
class SloSummaryOp implements OpHandler {
	/** An SLO's config: what it measures and the metadata the reply echoes. */
	static class Config {
		int type; double target; double warn; String name = ""; String service_txn = ""; String user_journey = "";
		String creator = ""; String modifier = ""; double created_at; double last_modified; List<String> tags = new ArrayList<>();
		int mgId; int metricId; String subject = "*"; double threshold;
	}

	private final TsdbData data;

	SloSummaryOp(TsdbData data) {
		this.data = data;
	}

	@Override
	public void handle(Request req, Reply reply) throws TsdbError {
		long st = req.i32() & 0xffffffffL, et = req.i32() & 0xffffffffL;
		int viewBy = req.i32(), phaseId = req.i16();
		req.skip(8); // reserved, data filter, metric count, metric offset
		int preset = req.u8();
		req.u8(); // event day
		int timeWindow = req.u8();
		req.u8(); // flags
		for (PhaseListOp.Phase p : data.phases)
			if (preset == 29 && p.idx == phaseId) {
				st = p.st;
				et = p.et > 0 ? p.et : System.currentTimeMillis() / 1000;
			}
		int slos = req.i16();
		reply.rtHeader(false).rtTimes().i16(slos);
		for (int i = 0; i < slos; i++) {
			String id = req.enc(false);
			Config c = new Gson().fromJson(req.str(req.i32()), Config.class);
			double[][] corrections = new double[req.i16()][];
			for (int k = 0; k < corrections.length; k++)
				corrections[k] = new double[] {req.f64(), req.i32()};
			TsdbData.Group g = data.group(c.mgId);
			data.metric(g, c.metricId, null);
			List<String[]> tags = new ArrayList<>();
			String[] path = c.subject.split(">");
			for (int l = 0; l < path.length && l < g.levels.size(); l++)
				tags.add(new String[] {g.levels.get(l), path[l]});
			List<TsdbData.Subject> subjects = data.matching(g, tags);

			reply.u8(c.type).u8(timeWindow).i16(subjects.size()).f64(c.target).f64(c.warn).str1(id);
			reply.str2(c.name).str2(c.service_txn).str2(c.user_journey).str1(c.creator).f64(c.created_at);
			reply.str1(c.modifier).f64(c.last_modified).i16(c.tags.size());
			c.tags.forEach(reply::str2);
			for (TsdbData.Subject s : subjects) {
				TsdbData.Series x = data.series(g.mgId, s, c.metricId);
				List<double[]> events = TsdbData.window(x, st, et);
				events.removeIf(e -> inCorrection(e[0], corrections));
				long width = viewBy > 0 ? viewBy : Math.max(1, et - st);
				int buckets = (int) ((et - st + width - 1) / width);
				reply.str2(String.join(">", g.levels.subList(0, s.path.size()))).str2(s.key()).gTagSequence(s.gTags);
				reply.i32(x == null ? 0 : x.step).i16(buckets);
				for (int b = 0; b < buckets; b++) {
					long from = st + b * width;
					bucket(reply, c, from, (int) width, x == null ? 0 : x.step, events.stream().filter(e -> e[0] >= from && e[0] < from + width).toList());
				}
			}
		}
	}

	private static boolean inCorrection(double t, double[][] corrections) {
		for (double[] c : corrections)
			if (t >= c[0] && t < c[0] + c[1]) return true;
		return false;
	}

	private static void bucket(Reply reply, Config c, long from, int width, int step, List<double[]> events) {
		int n = events.size();
		double allowed = (100 - c.target) / 100;
		double[] good = new double[n], total = new double[n], bad = new double[n], burndown = new double[n], burnRate = new double[n];
		double bads = 0;
		for (int i = 0; i < n; i++) {
			good[i] = events.get(i)[1] <= c.threshold ? 1 : 0;
			total[i] = 1;
			bad[i] = 1 - good[i];
			bads += bad[i];
			burndown[i] = eblp(i + 1, bads, allowed);
			burnRate[i] = allowed == 0 ? 0 : bads / (i + 1) / allowed;
		}
		double status = n == 0 ? 100 : (n - bads) * 100 / n;
		reply.f64(status).u8(status >= c.warn ? 0 : status >= c.target ? 1 : 2).f64(eblp(n, bads, allowed)).f64(from).i32(width);
		reply.f64(n - bads).f64(n).f64(bads);
		array(reply, burndown);
		array(reply, burnRate);
		reply.i32(n);
		for (int i = 0; i < n; i++)
			reply.f64(events.get(i)[0]).i32(step).u8((int) good[i]);
		array(reply, good);
		array(reply, total);
		array(reply, bad);
	}

	/** Error budget left in percent after bads of total events, allowed being the bad share the target permits. */
	private static double eblp(int total, double bads, double allowed) {
		double budget = total * allowed;
		return budget == 0 ? (bads == 0 ? 100 : 0) : (budget - bads) * 100 / budget;
	}

	private static void array(Reply reply, double[] values) {
		reply.i32(values.length);
		for (double v : values)
			reply.f64(v);
	}
}
