/*
 * A saved-item type for SQL text. copyOf normalises line ends and stamps the current time; matches
 * compares only the source text, so two entries with the same SQL match whatever their ids or
 * times.
 */
package t3.dataman.gui.sql;

import java.time.Instant;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import t3.dataman.gui.storage.SavedItem;
import t3.utils.StyleUtils;

public class SqlQueryItem extends SavedItem {

	public SqlQueryItem(String sql, Instant timestamp) {
		super(sql, timestamp);
	}

	/** A new item with the text, its line ends made "\n"; changed tells whether that changed it. */
	public static SqlQueryItem copyOf(String source, AtomicBoolean changed) {
		String text = StyleUtils.prepareText(source);
		// Example: "a\r\nb" becomes "a\nb", so changed is set to true; text that already uses "\n"
		// leaves it false.
		changed.set(!text.equals(source));
		return new SqlQueryItem(text, Instant.now());
	}

	public boolean matches(SqlQueryItem other) {
		return other != null && Objects.equals(getSource(), other.getSource());
	}
}
