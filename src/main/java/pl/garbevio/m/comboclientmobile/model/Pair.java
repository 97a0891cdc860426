/*
 * Two-value holder whose equality and hash use both sides, either of which may be null.
 */
package pl.garbevio.m.comboclientmobile.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * Mutable pair; equal when both sides are equal, so it can key a map.
 */
public class Pair<L, R> implements Serializable {
    private L l;
    private R r;

    public Pair(L l, R r) {
        this.l = l;
        this.r = r;
    }

    public L getL() {
        return l;
    }

    /**
     * Changing a side changes hashCode, so a pair must not be changed while it is a map key or in
     * a set.
     */
    public void setL(L l) {
        this.l = l;
    }

    public R getR() {
        return r;
    }

    public void setR(R r) {
        this.r = r;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // The instanceof check ignores type arguments, so pairs with different declared types but
        // equal values are equal.
        if (!(o instanceof Pair))
            return false;
        Pair<?, ?> other = (Pair<?, ?>) o;
        return Objects.equals(l, other.l) && Objects.equals(r, other.r);
    }

    @Override
    public int hashCode() {
        return Objects.hash(l, r);
    }
}
