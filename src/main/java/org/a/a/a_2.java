package org.a.a;

/**
 * Abstract base; each no-argument method returns either a c_2 or an h, and all behavior lives in
 * subclasses.
 */
public abstract class a_2 {
    public abstract c_2 A();

    public abstract h B();

    public abstract c_2 C();

    public abstract h D();

    public abstract c_2 E();

    public abstract c_2 F();

    public abstract c_2 G();

    public abstract h H();

    public abstract c_2 I();

    public abstract h J();

    public abstract c_2 K();

    /**
     * Combines year, month, day and millisecond of day into one long; any range checks belong to
     * the subclass.
     */
    public abstract long a(int year, int monthOfYear, int dayOfMonth, int millisOfDay);

    public abstract long a(t period, long million);

    public abstract a_2 a(f zone);

    public abstract f a();

    /**
     * Returns one int per entry of the given u for the span between the two long values.
     */
    public abstract int[] a(u period, long startMillis, long endMillis);

    public abstract a_2 b();

    public abstract h c();

    public abstract c_2 d();

    public abstract c_2 e();

    public abstract h f();

    public abstract c_2 g();

    public abstract c_2 h();

    public abstract h i();

    public abstract c_2 j();

    public abstract c_2 k();

    public abstract h l();

    public abstract c_2 m();

    public abstract c_2 n();

    public abstract h o();

    public abstract c_2 p();

    public abstract c_2 q();

    public abstract c_2 r();

    public abstract h s();

    public abstract c_2 t();

    public abstract c_2 u();

    public abstract c_2 v();

    public abstract h w();

    public abstract c_2 x();

    public abstract h y();

    public abstract c_2 z();
}
