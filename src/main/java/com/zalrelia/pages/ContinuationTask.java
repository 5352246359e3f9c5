/*
 * One p.l_2 callback class carries three unrelated continuations, and the constructor that builds
 * it fixes caseIndex. Case 0 reruns a dyno computation and redraws its sheet, case 1 builds a pull
 * row for an integer index, and the default branch identifies the ECU over a Link. Each
 * constructor stores its arguments in the same generic fields, and their meaning depends on the
 * case. b casts the fields back to that constructor's types. Results go back through the q.n_2 and
 * q.j_2 holders passed in, and b itself always returns kotlin.Unit.
 */
package com.zalrelia.pages;

import android.widget.LinearLayout;

import com.zalrelia.MainActivity;
import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.LogDefinition;
import com.zalrelia.core.Ds2Flasher$Mode;
import com.zalrelia.core.Dyno$Fail;
import com.zalrelia.core.Weather;
import com.zalrelia.core.Sheet;
import com.zalrelia.core.TuneData2;
import com.zalrelia.core.Link;
import com.zalrelia.core.DmeReader;
import com.zalrelia.core.PatchChecks;
import com.zalrelia.core.PatchEntry;
import com.zalrelia.core.Ms42TuneFile;
import com.zalrelia.core.DeviceSession;
import com.zalrelia.core.ResultMapper;
import com.zalrelia.ui.Reading;
import com.zalrelia.ui.GrowButton;

import app.tasks.DmeInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;

public final class ContinuationTask implements p.l_2 {
    /**
     * Only the constructors set this, to 0, 1 or 2. It picks the branch in b and decides how the
     * generic fields below are read.
     */
    public final int caseIndex;
    public final Object firstArg;
    public final Serializable secondArg;
    public final Object thirdArg;
    public final Object fourthArg;
    public final Object fifthArg;
    public final Object session;
    public final Object device;
    public final q.n_2 ref;

    /**
     * caseIndex 0 recomputes a dyno result from the Weather passed to b and redraws the sheet.
     */
    public ContinuationTask(q.n_2 resultRef, p.l_2 recompute, q.j_2 editedFlag, DynoHelper appSession, Reading sheetStyle, GrowButton firstFormat, GrowButton secondFormat, LinearLayout sheet) {
        this.caseIndex = 0;
        this.ref = resultRef;
        this.firstArg = recompute;
        this.secondArg = editedFlag;
        this.session = appSession;
        this.device = sheetStyle;
        this.thirdArg = firstFormat;
        this.fourthArg = secondFormat;
        this.fifthArg = sheet;
    }

    /**
     * caseIndex 2 runs in the default branch. It identifies the ECU on the Link passed to b and
     * reads patch signatures in some cases.
     */
    public ContinuationTask(q.j_2 openFlag, q.n_2 identRef, FlashPage flashPage, q.n_2 errorRef, TuneData2 definition, Ds2Flasher$Mode mode, q.n_2 notesRef, q.n_2 warningRef) {
        this.caseIndex = 2;
        this.secondArg = openFlag;
        this.ref = identRef;
        this.firstArg = flashPage;
        this.session = errorRef;
        this.device = definition;
        this.thirdArg = mode;
        this.fourthArg = notesRef;
        this.fifthArg = warningRef;
    }

    /**
     * caseIndex 1 stores firstRef in ref and secondRef in fifthArg. b forwards every stored value,
     * plus the Integer it receives, to DynoHelper.buildPullRow.
     */
    public ContinuationTask(ArrayList firstList, ArrayList secondList, DynoHelper appSession, DeviceSession pullSetup, LogDefinition carProfile, LinkedHashSet selection, q.n_2 firstRef, q.n_2 secondRef) {
        this.caseIndex = 1;
        this.firstArg = firstList;
        this.secondArg = secondList;
        this.session = appSession;
        this.device = pullSetup;
        this.thirdArg = carProfile;
        this.fourthArg = selection;
        this.ref = firstRef;
        this.fifthArg = secondRef;
    }

    @Override
    public final Object b(Object arg) {
        // There is no case 2 label, so the constructor that stores 2 lands in the default branch,
        // as does any other value.
        switch (this.caseIndex) {
            case 0: {
                q.n_2 resultRef = this.ref;
                p.l_2 recompute = (p.l_2) this.firstArg;
                q.j_2 editedFlag = (q.j_2) this.secondArg;
                DynoHelper appSession = (DynoHelper) this.session;
                Reading sheetStyle = (Reading) this.device;
                GrowButton firstFormat = (GrowButton) this.thirdArg;
                GrowButton secondFormat = (GrowButton) this.fourthArg;
                LinearLayout sheet = (LinearLayout) this.fifthArg;
                // In this case, arg must be a Weather, or the cast throws ClassCastException
                // before anything changes.
                Weather params = (Weather) arg;
                try {
                    // lets the checked Dyno$Fail be caught around the untyped callback
                    if (false) {
                        throw (Dyno$Fail) null;
                    }
                    // If recompute throws Dyno$Fail, resultRef, the edited flag and the sheet stay
                    // untouched and only the message is shown.
                    Sheet result = (Sheet) recompute.b(params);
                    // resultRef must already hold a Sheet. Its id and created values carry over to
                    // the new result, so the recomputed sheet keeps the identity of the one it
                    // replaces.
                    Sheet previous = (Sheet) resultRef.b;
                    resultRef.b = Sheet.copyWith(result, previous.id, previous.created);
                    // The fresh result counts as unedited, and the flag is cleared before
                    // fillDynoSheet receives it.
                    editedFlag.a = false;
                    DynoHelper.fillDynoSheet(sheet, appSession, sheetStyle, firstFormat, secondFormat, editedFlag, resultRef);
                } catch (Dyno$Fail fail) {
                    ((MainActivity) appSession.context).showMessage("Can't redo it", fail.reason);
                }
                return kotlin.Unit.INSTANCE;
            }
            case 1:
                // arg must be an Integer. A null arg would throw while unboxing, before
                // buildPullRow runs.
                DynoHelper.buildPullRow((ArrayList) this.firstArg, (ArrayList) this.secondArg, (DynoHelper) this.session, (DeviceSession) this.device, (LogDefinition) this.thirdArg, (LinkedHashSet) this.fourthArg, this.ref, (q.n_2) this.fifthArg, ((Integer) arg).intValue());
                return kotlin.Unit.INSTANCE;
            default: {
                q.j_2 openFlag = (q.j_2) this.secondArg;
                FlashPage flashPage = (FlashPage) this.firstArg;
                MainActivity mainActivity = flashPage.activity;
                q.n_2 errorRef = (q.n_2) this.session;
                TuneData2 definition = (TuneData2) this.device;
                Ds2Flasher$Mode mode = (Ds2Flasher$Mode) this.thirdArg;
                q.n_2 notesRef = (q.n_2) this.fourthArg;
                q.n_2 warningRef = (q.n_2) this.fifthArg;
                Link link = (Link) arg;
                // Records whether the link was open before identification starts.
                openFlag.a = link.isOpen();
                DmeInfo ident;
                try {
                    // Any exception from identification is caught. Its message goes into errorRef
                    // and ident becomes null, so b never rethrows it.
                    ident = mainActivity.identWithRetry(link);
                } catch (Exception ex) {
                    errorRef.b = ex.getMessage();
                    ident = null;
                }
                // ref is written on every call, so a failed identification replaces any earlier
                // ident with null.
                this.ref.b = ident;
                // Patch signatures are read only when identification succeeded, the definition is
                // a Ms42TuneFile and the mode is PARTIAL_CAL.
                if (ident != null && definition instanceof Ms42TuneFile && mode == Ds2Flasher$Mode.PARTIAL_CAL) {
                    Object notes;
                    try {
                        DmeReader reader = new DmeReader(link, definition.descriptor, new LogForwardingFunction(flashPage, 7));
                        Iterable variants = Ms42TuneFile.VARIANTS;
                        // matches gets one entry per variant, in the iteration order of
                        // Ms42TuneFile.VARIANTS. The logging and the PatchChecks calls receive
                        // both, so the order must not change.
                        ArrayList matches = new ArrayList<>(e.s.v0(variants));
                        Iterator it = variants.iterator();
                        while (it.hasNext()) {
                            PatchEntry variant = (PatchEntry) it.next();
                            // Each read covers variant.bytes.length bytes starting at
                            // variant.address, and matchSignature compares the block with that
                            // variant.
                            matches.add(PatchChecks.matchSignature(variant, DmeReader.readBlockDefaults(reader, variant.address, variant.bytes.length, 0, 12)));
                        }
                        // The log line is built from Ms42TuneFile.VARIANTS and matches together,
                        // with ResultMapper(23) passed as the formatter.
                        mainActivity.logMessage("DME program patches: " + e.q_2.K0(e.q_2.h1(Ms42TuneFile.VARIANTS, matches), null, null, null, new ResultMapper(23), 31));
                        // warningRef gets a single warning. Every blank-patch warning is also
                        // logged separately with the prefix "Note: ".
                        warningRef.b = PatchChecks.firstBlankPatchWarning((Ms42TuneFile) definition, matches);
                        ArrayList warnings = PatchChecks.blankPatchWarnings((Ms42TuneFile) definition, matches);
                        int size = warnings.size();
                        for (int i = 0; i < size; i++) {
                            Object warning = warnings.get(i);
                            mainActivity.logMessage("Note: " + ((String) warning));
                        }
                        notes = PatchChecks.patchSettingNotes((Ms42TuneFile) definition, matches);
                    } catch (Exception ex) {
                        // Any failure while reading or checking sets notes to e.z.a, so notesRef
                        // is still written. warningRef may already hold a value if the failure
                        // came after it was set.
                        notes = e.z.a;
                    }
                    // notesRef is written only inside this branch. When identification fails, or
                    // the definition or mode does not match, it keeps its earlier value.
                    notesRef.b = notes;
                }
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
