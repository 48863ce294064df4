/*
 * Names the icons that Icons can supply, one image per key.
 */
package t3.utils.gui.icons;

public enum IconKey {
    DocumentAdd, Explain, History, Open, OpenFile, Run, Save, SaveAs, SaveAsFile
}
