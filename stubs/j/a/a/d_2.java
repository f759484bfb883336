package j.a.a;

/**
 * Stand-in for the callback of an unidentified colour-picker library (obfuscated j.a.a.d): the
 * picked colour.
 */
public interface d_2 {
    void v(int color);
}
