/*
 * Immutable value pairing a gear number with a flag saying whether the guess is certain, with
 * value equality, hashing and a readable text form.
 */
package com.zalrelia.core;

public final class GearGuess {
    public final int gear;
    public final boolean sure;

    public GearGuess(int gear, boolean sure) {
        this.gear = gear;
        this.sure = sure;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof GearGuess)) {
            return false;
        }
        GearGuess otherGuess = (GearGuess) other;
        if (this.gear != otherGuess.gear) {
            return false;
        }
        if (this.sure != otherGuess.sure) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the fields as 31 * gear plus the flag's hash, so equal guesses hash alike as
        // equals requires; e.g. gear 3 and false give 93 + 1237 = 1330.
        int h0 = Integer.hashCode(this.gear) * 31;
        h0 += Boolean.hashCode(this.sure);
        return h0;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Guess(gear=");
        sb.append(this.gear);
        sb.append(", sure=");
        sb.append(this.sure);
        sb.append(")");
        return sb.toString();
    }
}
