// Stand-in for Guava's Function under the minified name the callers use (d.c.b.a = com.google.common.base;
// Guava is served, but not under this name): h<F, T>.apply(input) turns one value into another.
// Written from the project's callers.
package d.c.b.a;

public interface h<F, T> {
    T apply(F input);
}
