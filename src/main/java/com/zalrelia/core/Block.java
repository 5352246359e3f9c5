/*
 * Immutable value holding a name, a descriptor address and an init object. Two blocks are equal
 * only when all three fields match, and the hash is built from the same three fields.
 */
package com.zalrelia.core;

public final class Block {

    public final String name;

    public final int descriptorAddr;

    public final p.l_2 init;

    /**
     * The int argument comes first but is stored in descriptorAddr, and the string is stored in
     * name.
     */
    public Block(int i, String str, p.l_2 ref) {
        this.name = str;
        this.descriptorAddr = i;
        this.init = ref;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return (obj instanceof Block) && this.name.equals(((Block) obj).name) && this.descriptorAddr == ((Block) obj).descriptorAddr && this.init.equals(((Block) obj).init);
    }

    @Override
    public final int hashCode() {
        return this.init.hashCode() + b.f_2.b(this.descriptorAddr, this.name.hashCode() * 31, 31);
    }

    @Override
    public final String toString() {
        return "Block(name=" + this.name + ", descriptorAddr=" + this.descriptorAddr + ", init=" + this.init + ")";
    }
}
