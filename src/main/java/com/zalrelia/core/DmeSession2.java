package com.zalrelia.core;

import app.tasks.TextHelper;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import p.Callback;
import w.Charsets;

/**
 * One connection to a DME: the link plus the way to speak with it. The same
 * class also writes CSV logs of channel values.
 */
public final class DmeSession2 {
	/** The KWP mode, or the logged channels. */
	public final Serializable mode;
	/** The link, or the log file. */
	public final Object transport;
	/** Line sink, or the logged channel ids. */
	public final Object log;

	/** How often a busy DME is asked again; for a log, the rows written. */
	public int retries;

	/** Default answer timeout; for a log, its start time in milliseconds. */
	public long startTime;

	/**
	 * Session mode starts with an answer timeout of 1500 and three polite retries.
	 */
	public DmeSession2(Link link, KwpMode mode, Callback log) {
		this.transport = link;
		this.mode = mode;
		this.log = log;
		this.startTime = 1500L;
		this.retries = 3;
	}

	/**
	 * Starts a CSV log of the channels and writes its header line.
	 */
	public DmeSession2(FileOutputStream file, ArrayList channels) {
		try {
			this.transport = file;
			this.mode = channels;
			// This uses nanoTime in milliseconds, so wall-clock changes do not shift the time
			// column.
			this.startTime = System.nanoTime() / 1000000;
			// Ids keep the channel order, so writeLogRow can use position i to find the channel's
			// decimals.
			ArrayList channelIdList = new ArrayList(e.s.v0(channels));
			for (Object element : channels) {
				channelIdList.add(((Channel)element).channelId);
			}
			this.log = channelIdList;
			String headerLine = TextHelper.appendTwoStrings(
				"Time (s),",
				e.q_2.K0(
					(ArrayList)this.mode,
					",",
					null,
					null,
					new ChannelHeaderLabel(1),
					30
				),
				"\n"
			);
			OutputStream out = (FileOutputStream)this.transport;
			byte[] headerBytes = headerLine.getBytes(Charsets.UTF_8);
			out.write(headerBytes);
		} catch (Throwable t) {
			// Checked exceptions such as IOException leave the constructor unchecked.
			throw rethrow(t);
		}
	}

	/**
	 * One line: time plus the present values in the channel order.
	 */
	public static void writeLogRow(DmeSession2 session, Map values) throws IOException {
		long now = System.nanoTime() / 1000000;
		StringBuilder line = new StringBuilder();
		Locale locale = Locale.US;
		// Elapsed milliseconds are written as seconds, so 1234 becomes "1.234". Locale.US keeps
		// '.' as the separator so it cannot clash with the comma between columns.
		line.append(String.format(locale, "%.3f", Arrays.copyOf(new Object[]{ (Object)((now - session.startTime) / 1000.0) }, 1)));
		int index = 0;
		for (Object channelObj : (ArrayList)session.log) {
			String name = (String)channelObj;
			int i = index++;
			line.append(',');
			Double value = (Double)values.get(name);
			// A missing value still gets its comma, so every row has the same number of columns.
			if (value != null) {
				// Negative decimals are clamped and print as "%.0f".
				int decimals = Math.max(((Channel)((ArrayList)session.mode).get(i)).decimals, 0);
				line.append(String.format(Locale.US, TextHelper.appendIntAndString("%.", decimals, "f"), Arrays.copyOf(new Object[]{ (Object)value }, 1)));
			}
		}
		StringBuilder result = line.append('\n');
		OutputStream out = (FileOutputStream)session.transport;
		byte[] bytes = String.valueOf(result).getBytes(Charsets.UTF_8);
		out.write(bytes);
		// In log mode this field counts rows written.
		session.retries++;
	}

	public static byte[] requestWithDefaults(
		DmeSession2 _this,
		String description,
		int[] request,
		long attemptTimeout,
		long busyBudget,
		int defaultFlags
	) {
		// Bit 4 takes the session's default timeout and bit 8 a 30000 ms busy budget, ignoring the
		// passed values.
		long attempt = ((defaultFlags & 4) != 0) ? _this.startTime : attemptTimeout;
		long busy = ((defaultFlags & 8) != 0) ? 30000 : busyBudget;
		return _this.sendChecked(description, request, attempt, busy);
	}

	/**
	 * The answer to a request, asking again politely while the DME is busy. A
	 * wrong service id in the answer raises, so a stray frame is not read as a
	 * reply.
	 */
	public byte[] sendChecked(String description, int[] request, long attemptTimeout, long busyBudget) {
		try {
			byte[] answer = this.sendRetryingBusy(Arrays.copyOf(request, request.length), attemptTimeout, busyBudget);
			int serviceId = request[0];
			// A positive answer echoes the service id with 0x40 set, so 0x23 is answered by 0x63.
			if ((answer[0] & 0xFF) == (serviceId | 0x40)) {
				return answer;
			}
			int refusal = KwpCodec.negativeServiceId(answer);
			if (refusal >= 0) {
				throw new KwpRefused(refusal, description);
			}
			throw new FlashException(
				TextHelper.appendThreeStrings(
					"Unexpected answer when trying to ",
					description,
					": ",
					KwpCodec.toHex(answer)
				),
				true,
				null,
				4
			);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * One request and its answer, asking again politely while the DME is busy.
	 */
	public byte[] sendRetryingBusy(int[] request, long attemptTimeout, long busyBudget) throws FlashException {
		try {
			Link transport = (Link)this.transport;
			KwpMode dialect = (KwpMode)this.mode;
			// Framing is set before every request because the link may have been used with another
			// dialect.
			transport.setFraming(dialect.getFraming());
			byte[] frame = KwpCodec.buildFrame(dialect, request, 28);
			int serviceId = request[0];
			int polite = 0;
			int exchanged;
			int mismatches;
			byte[] reply;
			while (true) {
				exchanged = 0;
				reply = KwpCodec.extractPayload(transport.writeBlock(attemptTimeout, frame), dialect);
				// The busy budget restarts with every resend of the request.
				long budgetEnds = System.currentTimeMillis() + busyBudget;
				mismatches = 0;
				while (true) {
					if (reply.length != 0) {
						int first = reply[0] & 0xFF;
						// A frame belongs to this request if it is the positive id, or 0x7F
						// followed by the service id. An empty frame never matches.
						if (!((first == (serviceId | 0x40)) || ((first == 0x7F) && (reply.length >= 2) && ((reply[1] & 0xFF) == serviceId)))) {
							exchanged = 0;
						} else {
							exchanged = 1;
						}
					}
					// A matching frame with code 120 makes the loop keep reading without
					// resending.
					if ((KwpCodec.negativeServiceId(reply) != 120) && (exchanged != 0)) {
						break;
					}
					// Up to three frames that do not match are skipped; the fourth raises an
					// exception.
					if ((exchanged == 0) && (++mismatches > 3)) {
						throw new IOException(String.format("Unexpected answer to %02X: %s", Arrays.copyOf(new Object[]{ (Object)serviceId, KwpCodec.toHex(reply) }, 2)));
					}
					long left = budgetEnds - System.currentTimeMillis();
					if (left <= 0) {
						throw new FlashException(
							String.format(
								"The DME was still busy after " + (busyBudget / 1000) + " s (service %02X)",
								Arrays.copyOf(new Object[]{ (Object)serviceId }, 1)
							),
							false,
							null,
							6
						);
					}
					// Each read waits at most 5000 ms and at least 1 ms.
					long wait = Math.min(5000, left);
					if (wait < 1) wait = 1;
					reply = KwpCodec.extractPayload(transport.readBlock(wait), dialect);
					exchanged = 0;
				}
				int busy = KwpCodec.negativeServiceId(reply);
				if ((busy == 33) || (busy == 35)) {
					// Codes 33 and 35 resend after 1 s. With retries 3 that is four sends in all,
					// after which the refusal itself is returned.
					if (polite++ >= this.retries) {
						break;
					}
					((Callback)this.log).accept(String.format("DME busy (%02X), asking again", Arrays.copyOf(new Object[]{ (Object)busy }, 1)));
					Thread.sleep(1000);
					continue;
				}
				return reply;
			}
			return reply;
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	public static byte[] sendWithDefaultTimeout(DmeSession2 _this, int[] request) throws FlashException {
		// This uses the session timeout and a 30000 ms busy budget.
		return _this.sendRetryingBusy(request, _this.startTime, 30000);
	}

	/** Alias of sendChecked under the name the flasher uses. */
	public byte[] send(String description, int[] request, long attemptTimeout, long busyBudget) { return sendChecked(description, request, attemptTimeout, busyBudget); }

	/** Alias of requestWithDefaults under the name the flasher uses. */
	public static byte[] sendDmeApp(DmeSession2 _this, String description, int[] request, long attemptTimeout, long busyBudget, int defaultFlags) { return requestWithDefaults(_this, description, request, attemptTimeout, busyBudget, defaultFlags); }

	/** Alias of requestWithDefaults under the name the diagnostics page uses. */
	public static byte[] sendRequest(DmeSession2 _this, String description, int[] request, long attemptTimeout, long busyBudget, int defaultFlags) { return requestWithDefaults(_this, description, request, attemptTimeout, busyBudget, defaultFlags); }

	/** Rethrows any throwable without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T) t;
	}
}
