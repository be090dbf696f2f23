package listener;

/**
 * Told by EditTextSpecial when the user pastes, copies or cuts through the text menu.
 */
public interface TextActionListener {
    void onPaste();

    void onCopy();

    void onCut();
}
