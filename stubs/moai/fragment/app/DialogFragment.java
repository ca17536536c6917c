// Stand-in for the moai framework's fragment.app.DialogFragment (the maker's, not served): written from the project's callers.
package moai.fragment.app;

/** The framework's dialog fragment: androidx's, kept under the framework's name. */
public class DialogFragment extends androidx.fragment.app.DialogFragment {
    public DialogFragment() {
        super();
    }
}
