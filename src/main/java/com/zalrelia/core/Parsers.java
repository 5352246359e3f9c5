/*
 * Turns user text into objects: a math channel formula checked against the given channels, and
 * saved dyno sheets read back from JSON. A formula must be consumed whole by FormulaParser, and
 * sheet texts that fail to parse are dropped rather than reported.
 */
package com.zalrelia.core;

import app.tasks.FormulaParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Reads math channel formulas and the dyno sheets saved by CsvLogParser.exportDynoRun. */
public final class Parsers {
    private Parsers() {
    }

    /** The formula over the given channels; a MathError tells what is wrong with the text. */
    public static NamedFormula parseFormula(String formula, ArrayList channels) {
        // The whole text is read as one comparison; if any character is still left after it, the
        // formula is refused, citing that character and the parser's position.
        FormulaParser parser = new FormulaParser(formula, channels);
        ArrayEvaluator expression = parser.parseComparison();
        Character rest = parser.peekChar();
        if (rest != null) {
            FormulaParser.fail("Unexpected \"" + rest + "\" " + FormulaParser.atCharacter(parser.pos));
        }
        return new NamedFormula(formula, expression);
    }

    /** The sheets in the given JSON texts, newest first; a text that doesn't read as a sheet is left out. */
    public static List<Sheet> parseSheets(List texts) {
        ArrayList<Sheet> sheets = new ArrayList<>();
        for (Object text : texts) {
            try {
                // The cast and every required-key lookup can throw, so either a JSONException or a
                // RuntimeException just drops this one text.
                sheets.add(parseSheet(new JSONObject((String) text)));
            } catch (JSONException | RuntimeException e) {
                // skipped: not a saved sheet
            }
        }
        Collections.sort(sheets, new KeyComparator(0));
        return sheets;
    }

    /**
     * Required keys (id, created, runs, and each run's points, label, massKg and lossPct) throw
     * when absent; the other keys fall back to defaults.
     */
    public static Sheet parseSheet(JSONObject o) throws JSONException {
        ArrayList runs = new ArrayList();
        JSONArray runArray = o.getJSONArray("runs");
        for (int i = 0; i < runArray.length(); i++) {
            JSONObject r = runArray.getJSONObject(i);
            ArrayList points = new ArrayList();
            JSONArray pointArray = r.getJSONArray("points");
            for (int j = 0; j < pointArray.length(); j++) {
                JSONArray p = pointArray.getJSONArray(j);
                // Each point is a three-number array, read in order from indexes 0, 1 and 2.
                points.add(new EnginePoint(p.getDouble(0), p.getDouble(1), p.getDouble(2)));
            }
            ArrayList warnings = new ArrayList();
            JSONArray warningArray = r.optJSONArray("warnings");
            if (warningArray != null) {
                for (int j = 0; j < warningArray.length(); j++) {
                    warnings.add(warningArray.getString(j));
                }
            }
            // Missing optional values become: gear and spreadPct null, startMs and endMs 0, sae
            // 1.0, runs 1, gearGuessed false.
            runs.add(new Run(r.getString("label"), points, r.has("gear") ? Integer.valueOf(r.getInt("gear")) : null,
                    r.optLong("startMs"), r.optLong("endMs"), r.getDouble("massKg"), r.getDouble("lossPct"),
                    r.optDouble("sae", 1.0), warnings, r.has("spreadPct") ? Double.valueOf(r.getDouble("spreadPct")) : null,
                    r.optInt("runs", 1), r.optBoolean("gearGuessed", false)));
        }
        // A missing title, carTitle, details or source becomes an empty string.
        return new Sheet(o.getString("id"), o.getLong("created"), o.optString("title", ""), o.optString("carTitle", ""),
                o.optString("details", ""), o.optString("source", ""), runs);
    }
}
