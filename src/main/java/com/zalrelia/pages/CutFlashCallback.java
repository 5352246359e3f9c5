package com.zalrelia.pages;

import com.zalrelia.core.Ms45Ident;
import com.zalrelia.core.Ms45Tune;

/** The answer to "recovering a cut-off flash?" for MS45: the confirmation follows, as a recovery when the answer is yes. */
public final class CutFlashCallback implements p.l_2 {
    public final FlashPanel host;
    public final Ms45Tune file;
    public final Ms45Ident ident;
    public final boolean fullFile;

    public CutFlashCallback(FlashPanel host, Ms45Tune file, Ms45Ident ident, boolean fullFile) {
        this.host = host;
        this.file = file;
        this.ident = ident;
        this.fullFile = fullFile;
    }

    @Override
    public Object b(Object recovery) {
        this.host.showConfirmDialog(this.file, this.ident, this.fullFile, (Boolean) recovery);
        return d.f_2.c;
    }
}
