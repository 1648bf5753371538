/*
 * Stand-in (rate-this-app dialog library): hears every rating.
 */
package a.a.a;

public interface d {

    void a(int stars);
}
