package t3.utils.gui.icons;

/**
 * The images the program shows.
 */
public enum IconKey {
    DocumentAdd, Explain, History, Open, OpenFile, Run, Save, SaveAs, SaveAsFile
}
