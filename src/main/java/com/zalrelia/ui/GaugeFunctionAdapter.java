package com.zalrelia.ui;

import com.zalrelia.core.TuneUtil;

import functions.Callback;

/**
 * Несколько обработчиков вида в одном классе; {@code kind} выбирает, какой из них выполняется.
 */
public final class GaugeFunctionAdapter implements Callback {
    public final int kind;
    public final ClusterView view;

    public GaugeFunctionAdapter(ClusterView view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public final Object invoke(Object obj) {
        // Kind 0 only redraws and ignores obj. Every other kind casts obj to Double and throws on
        // null or other types. Kind 2 sends only negatives to formatVacuum, and unknown kinds act
        // like kind 1.
        switch (kind) {
            case 0:
                {
                    view.postInvalidateOnAnimation();
                    return kotlin.Unit.INSTANCE;
                }
            case 1:
                {
                    double value = (Double) obj;
                    return view.formatVacuum(value);
                }
            case 2:
                {
                    double value = (Double) obj;
                    return value < -1e-09 ? view.formatVacuum(value) : TuneUtil.formatFixedString(value, 1);
                }
            default:
                {
                    double value = (Double) obj;
                    return view.formatVacuum(value);
                }
        }
    }
}
