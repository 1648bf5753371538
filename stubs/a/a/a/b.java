/*
 * Stand-in (rate-this-app dialog library): hears a rating at or under the negative bound.
 */
package a.a.a;

public interface b {

    void a(int stars);
}
