package com.zalrelia.pages;

import android.widget.LinearLayout;
import android.widget.Switch;

import com.zalrelia.core.EngineFilter;
import com.zalrelia.core.EngineType;
import com.zalrelia.core.Firmware;
import com.zalrelia.core.ModPresets;
import com.zalrelia.core.PerformanceLimits;
import com.zalrelia.core.Toggle;
import com.zalrelia.core.TuneData2;
import com.zalrelia.core.TuneParam;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.ui.TextFitLinearLayout;
import com.zalrelia.ui.ThemeColors;

import java.util.ArrayList;

/**
 * The settings of the open tune (PerformanceLimits sliders, ModPresets switches) in the tune
 * page's settings box, narrowed by engine: all, naturally aspirated only or forced induction only.
 * A setting marked BOTH fits either engine. The chips set the filter through AdaptationFlags 20.
 */
public final class EngineFilterPanel {
    public final FileLoader loader;
    public EngineFilter filter = EngineFilter.ALL;
    /** The settings shown: TuneParam and Toggle items that fit the tune's software and the filter. */
    public final ArrayList items = new ArrayList();
    /** True when the tune's software has any setting, whatever the filter. */
    public boolean anyForTune;

    public EngineFilterPanel(FileLoader loader) {
        this.loader = loader;
    }

    static boolean fits(EngineFilter filter, EngineType engine) {
        switch (filter) {
            case NA_ONLY:
                return engine != EngineType.FORCED;
            case FORCED_ONLY:
                return engine != EngineType.NA;
            default:
                return true;
        }
    }

    /** Gathers the settings that fit the open tune's software and the filter. */
    public void reload() {
        this.items.clear();
        this.anyForTune = false;
        TuneData2 tune = this.loader.activity.connection;
        if (tune == null) {
            return;
        }
        Firmware firmware = tune.getFirmware();
        for (Object item : PerformanceLimits.LIMIT_PARAMS) {
            TuneParam param = (TuneParam) item;
            if (param.firmwares.contains(firmware)) {
                this.anyForTune = true;
                if (fits(this.filter, param.engine)) {
                    this.items.add(param);
                }
            }
        }
        for (Object item : ModPresets.presets) {
            Toggle toggle = (Toggle) item;
            if (toggle.firmwares.contains(firmware)) {
                this.anyForTune = true;
                if (fits(this.filter, toggle.engine)) {
                    this.items.add(toggle);
                }
            }
        }
    }

    /** Rebuilds the settings box: header, the engine chips, then a row per gathered setting. */
    public void redraw() {
        FileLoader loader = this.loader;
        LinearLayout box = loader.settingsBox;
        box.removeAllViews();
        TuneData2 tune = loader.activity.connection;
        if (tune == null || !this.anyForTune) {
            return;
        }
        ViewFactory f = loader.viewFactory;
        box.addView(f.createSectionHeader("Settings"));
        TextFitLinearLayout chips = f.row();
        chips.addView(f.chip("All engines", this.filter == EngineFilter.ALL, ThemeColors.secondaryOrange, 1.0f, new AdaptationFlags(this, EngineFilter.ALL, 20)));
        chips.addView(f.chip("NA only", this.filter == EngineFilter.NA_ONLY, ThemeColors.secondaryOrange, 1.0f, new AdaptationFlags(this, EngineFilter.NA_ONLY, 20)));
        chips.addView(f.chip("Boosted only", this.filter == EngineFilter.FORCED_ONLY, ThemeColors.secondaryOrange, 1.0f, new AdaptationFlags(this, EngineFilter.FORCED_ONLY, 20)));
        box.addView(chips, f.marginParams(6));
        for (Object item : this.items) {
            if (item instanceof TuneParam) {
                loader.addParamRow((TuneParam) item, tune);
                continue;
            }
            Toggle toggle = (Toggle) item;
            Switch sw = f.createSwitch(ThemeColors.accentBlue, toggle.title, FileLoader.isOn(tune, toggle));
            sw.setOnCheckedChangeListener(new CheckedChangeHandler(loader, toggle, tune, 2));
            box.addView(sw, f.marginParams(6));
            if (toggle.description != null) {
                box.addView(f.label(toggle.description, 12.0f, ThemeColors.textSecondary, false));
            }
        }
    }
}
