// Stand-in for the moai framework's Feature (the maker's, not served): written from the project's callers.
package moai.feature;

/** Marker of a feature switch; its wrapper in moai.feature declares key, default and values. */
public interface Feature {
}
