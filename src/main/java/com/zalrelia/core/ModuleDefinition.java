/*
 * Holds one module definition in twenty-two final fields that are set once in the constructor.
 * equals, hashCode and toString each cover all of them in the same order. Collections arrive typed
 * as List, Set or Map, but several are stored in fields declared as Object. A reader therefore has
 * to cast edits, choices and excludes back to List, and already and onlyWhen back to Map.
 */
package com.zalrelia.core;

import java.util.List;
import java.util.Map;
import java.util.Set;
import kotlin.jvm.internal.Intrinsics;

/** one module definition. */
public final class ModuleDefinition {

    public final String id;

    public final String title;

    public final String category;

    public final String type;

    public final String summary;

    public final String warning;

    public final boolean needs512k;

    public final Set firmwares;

    /**
     * The constructor takes a List here, and although the field is declared Object, equals and
     * hashCode still dispatch to the List's own content-based methods at runtime.
     */
    public final Object edits;

    public final ModSlider slider;

    public final Object choices;

    public final String engine;

    public final Object already;

    public final String section;

    public final String requires;

    public final String offConfirm;

    public final String offBlocked;

    public final String unfit;

    public final boolean leaveCustomFree;

    public final String customText;

    public final Object onlyWhen;

    public final Object excludes;

    /**
     * Judging by equals and hashCode, the nullable references are warning, slider, requires,
     * offConfirm, offBlocked, unfit and customText. Both methods dereference every other reference
     * field, so those fields have to be non-null for comparison or hashing to work.
     */
    public ModuleDefinition(String id, String title, String category, String type, String summary,
                            String warning, boolean needs512k, Set firmwares, List edits, ModSlider slider,
                            List choices, String engine, Map already, String section, String requires,
                            String offConfirm, String offBlocked, String unfit, boolean leaveCustomFree, String customText,
                            Map onlyWhen, List excludes) {
        this.id = id;
        this.title = title;
        this.category = category;
        this.type = type;
        this.summary = summary;
        this.warning = warning;
        this.needs512k = needs512k;
        this.firmwares = firmwares;
        this.edits = edits;
        this.slider = slider;
        this.choices = choices;
        this.engine = engine;
        this.already = already;
        this.section = section;
        this.requires = requires;
        this.offConfirm = offConfirm;
        this.offBlocked = offBlocked;
        this.unfit = unfit;
        this.leaveCustomFree = leaveCustomFree;
        this.customText = customText;
        this.onlyWhen = onlyWhen;
        this.excludes = excludes;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ModuleDefinition)) return false;
        ModuleDefinition that = (ModuleDefinition) o;
        // Fields that must be non-null use their own equals, and the nullable ones use the
        // null-tolerant Intrinsics.areEqual. Collections compare by content, so the order of
        // elements in edits, choices and excludes matters, while firmwares compares as a set and
        // ignores order.
        return id.equals(that.id)
                && title.equals(that.title)
                && category.equals(that.category)
                && type.equals(that.type)
                && summary.equals(that.summary)
                && Intrinsics.areEqual(warning, that.warning)
                && needs512k == that.needs512k
                && firmwares.equals(that.firmwares)
                && edits.equals(that.edits)
                && Intrinsics.areEqual(slider, that.slider)
                && choices.equals(that.choices)
                && engine.equals(that.engine)
                && already.equals(that.already)
                && section.equals(that.section)
                && Intrinsics.areEqual(requires, that.requires)
                && Intrinsics.areEqual(offConfirm, that.offConfirm)
                && Intrinsics.areEqual(offBlocked, that.offBlocked)
                && Intrinsics.areEqual(unfit, that.unfit)
                && leaveCustomFree == that.leaveCustomFree
                && Intrinsics.areEqual(customText, that.customText)
                && onlyWhen.equals(that.onlyWhen)
                && excludes.equals(that.excludes);
    }

    @Override
    public int hashCode() {
        int result = id.hashCode();
        result = 31 * result + title.hashCode();
        result = 31 * result + category.hashCode();
        result = 31 * result + type.hashCode();
        result = 31 * result + summary.hashCode();
        // A null field contributes 0, which matches the null-tolerant comparison in equals, so two
        // equal definitions with null warnings still hash alike.
        result = 31 * result + (warning == null ? 0 : warning.hashCode());
        result = 31 * result + Boolean.hashCode(needs512k);
        result = 31 * result + firmwares.hashCode();
        result = 31 * result + edits.hashCode();
        result = 31 * result + (slider == null ? 0 : slider.hashCode());
        result = 31 * result + choices.hashCode();
        result = 31 * result + engine.hashCode();
        result = 31 * result + already.hashCode();
        result = 31 * result + section.hashCode();
        result = 31 * result + (requires == null ? 0 : requires.hashCode());
        result = 31 * result + (offConfirm == null ? 0 : offConfirm.hashCode());
        result = 31 * result + (offBlocked == null ? 0 : offBlocked.hashCode());
        result = 31 * result + (unfit == null ? 0 : unfit.hashCode());
        result = 31 * result + Boolean.hashCode(leaveCustomFree);
        result = 31 * result + (customText == null ? 0 : customText.hashCode());
        result = 31 * result + onlyWhen.hashCode();
        result = 31 * result + excludes.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Collections and the slider print through their own toString, and null fields print as
        // the text null.
        StringBuilder sb = new StringBuilder("Module(");
        sb.append("id=").append(id);
        sb.append(", title=").append(title);
        sb.append(", category=").append(category);
        sb.append(", type=").append(type);
        sb.append(", summary=").append(summary);
        sb.append(", warning=").append(warning);
        sb.append(", needs512k=").append(needs512k);
        sb.append(", firmwares=").append(firmwares);
        sb.append(", edits=").append(edits);
        sb.append(", slider=").append(slider);
        sb.append(", choices=").append(choices);
        sb.append(", engine=").append(engine);
        sb.append(", already=").append(already);
        sb.append(", section=").append(section);
        sb.append(", requires=").append(requires);
        sb.append(", offConfirm=").append(offConfirm);
        sb.append(", offBlocked=").append(offBlocked);
        sb.append(", unfit=").append(unfit);
        sb.append(", leaveCustomFree=").append(leaveCustomFree);
        sb.append(", customText=").append(customText);
        sb.append(", onlyWhen=").append(onlyWhen);
        sb.append(", excludes=").append(excludes);
        sb.append(")");
        return sb.toString();
    }
}
