package org.a.a;

/**
 * Final class with a private constructor; instances come only from the two static a methods.
 */
public final class g extends org.a.a.a.f {
    // Cached instances for common values
    public static final g a = new g(0);
    public static final g b = new g(1);
    public static final g c = new g(2);
    public static final g d = new g(3);
    public static final g e = new g(4);
    public static final g f_2 = new g(5);
    public static final g g = new g(6);
    public static final g h = new g(7);
    /**
     * The int extremes are cached as well, so amounts at either limit return shared instances.
     */
    public static final g i_2 = new g(Integer.MAX_VALUE);
    public static final g j = new g(Integer.MIN_VALUE);
    private static final org.a.a.d.p k_2 = org.a.a.d.k.a().a(o.a());

    private g(final int days) {
        super(days);
    }

    /**
     * Only 0 to 7 and the two int extremes return shared instances; any other amount returns a new
     * object on every call.
     */
    public static g a(final int days) {
        switch (days) {
            case 0:
                return a;
            case 1:
                return b;
            case 2:
                return c;
            case 3:
                return d;
            case 4:
                return e;
            case 5:
                return f_2;
            case 6:
                return g;
            case 7:
                return h;
            case Integer.MAX_VALUE:
                return i_2;
            case Integer.MIN_VALUE:
                return j;
            default:
                return new g(days);
        }
    }

    /**
     * Creates an instance representing the amount between the two specified values.
     *
     * @param start first value
     * @param end second value
     * @return the period
     */
    public static g a(final t start, final t end) {
        int amount;

        // Note the argument order: the end's value is passed before the start's.
        if (start instanceof m && end instanceof m) {
            amount = e_2.a(start.c()).s().b(
                ((m) end).b(),
                ((m) start).b());
        } else {
            // The cached zero instance is passed to the superclass helper here.
            amount = org.a.a.a.f.a(start, end, a);
        }

        // Going through a(int) lets common results reuse the cached instances.
        return a(amount);
    }

    @Override
    public i a() {
        return i.f();
    }

    @Override
    public o b() {
        return o.a();
    }

    public int c() {
        return e();
    }

    /**
     * Gets this period as a String, for example "P4D" for 4 days.
     *
     * @return the value as a string
     */
    @Override
    public String toString() {
        // A negative amount keeps its sign, for example -3 gives "P-3D".
        return "P" + String.valueOf(e()) + "D";
    }
}
