package org.a.a;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Identified by a name, an array of i values and an eight-slot index array.
 */
public class o implements Serializable {
    private static o j;
    private static final Map<o, Object> i_2 = new HashMap<>(32);

    static int a = 0,
            b = 1,
            c = 2,
            d = 3,
            e = 4,
            f = 5,
            g = 6,
            h = 7;

    /** The name of the type. */
    private final String k;
    /** Array of field types. */
    private final i[] l;
    /** Array of field indices. */
    private final int[] m;

    protected o(String name, i[] fieldTypes, int[] fieldIndices) {
        this.k = name;
        this.l = fieldTypes;
        this.m = fieldIndices;
    }

    // Lazily created, cached instance holding a single field type
    public static o a() {
        o daysType = j;
        // Two threads racing on the first call can each build an instance; these still compare
        // equal, because equals uses only the i array.
        if (daysType == null) {
            daysType = new o("Days",
                new i[] { i.f() },
                new int[] { -1, -1, -1, 0, -1, -1, -1, -1 }
            );
            j = daysType;
        }
        return daysType;
    }

    public String b() {
        return k;
    }

    @Override
    public boolean equals(Object periodType) {
        if (this == periodType) {
            return true;
        }
        if (periodType instanceof o == false) {
            return false;
        }
        o other = (o) periodType;
        return Arrays.equals(l, other.l);
    }

    @Override
    public int hashCode() {
        // Summing the element hashes keeps this consistent with equals, which also looks only at
        // the i array.
        int total = 0;
        for (int index = 0; index < l.length; index++) {
            total += l[index].hashCode();
        }
        return total;
    }

    @Override
    public String toString() {
        return "PeriodType[" + b() + "]";
    }
}
