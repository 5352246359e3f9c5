/*
 * Handles the confirm button of a car-picking dialog. When the picker's index is valid, it stores
 * that list entry as the owner's selected calibration and sets whether the tune is carried over.
 * It then logs the pick and starts a connection with true. Kind 0 leaves carrying off and any
 * other kind turns it on.
 */
package com.zalrelia.pages;

import android.content.DialogInterface;

import app.tasks.TextHelper;

import com.zalrelia.core.DataBlock;

import java.util.List;

public final class CarPickDialogListener implements DialogInterface.OnClickListener {

    /**
     * 0 means a plain pick; any other value also carries the tune over, and its log line says so.
     */
    public final int kind;

    public final q.m_2 picker;
    public final ConnectTunePage owner;
    public final List cars;

    public CarPickDialogListener(q.m_2 picker, ConnectTunePage owner, List cars, int kind) {
        this.kind = kind;
        this.picker = picker;
        this.owner = owner;
        this.cars = cars;
    }

    @Override
    public final void onClick(DialogInterface d,
            int w) {
        switch (kind) {
            case 0:
                // A negative picker.a leaves the owner untouched. Otherwise it indexes cars, so it
                // must be below cars.size() or get throws.
                if (picker.a >= 0) {
                    List cars = this.cars;
                    DataBlock dataBlock = (DataBlock) cars.get(picker.a);
                    ConnectTunePage owner = this.owner;
                    // Both the calibration and the carry flag are set before connect(true), so
                    // that call already sees this pick.
                    owner.selectedCal = dataBlock;
                    owner.carryTuneOver = false;
                    TextHelper.logJoined(owner.activity, "430069 update: car picked ", ((DataBlock) cars.get(picker.a)).key, ", reading a full backup first");
                    owner.connect(true);
                }
                break;
            default:
                if (picker.a >= 0) {
                    List cars = this.cars;
                    DataBlock dataBlock = (DataBlock) cars.get(picker.a);
                    ConnectTunePage owner = this.owner;
                    owner.selectedCal = dataBlock;
                    // The only difference from case 0 is this flag and the log wording.
                    owner.carryTuneOver = true;
                    TextHelper.logJoined(owner.activity, "430069 update: car picked ", ((DataBlock) cars.get(picker.a)).key, ", carrying the tune over (beta), reading a full backup first");
                    owner.connect(true);
                }
                break;
        }
    }
}
