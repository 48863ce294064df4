/*
 * Shows one line of run timing, rebuilt in full from start, duration and end whenever any of them
 * is set, so the setters can be called in any order or more than once. The running flag is fixed
 * at construction and only picks the opening words. The optional Cancel button sits in the second
 * column.
 */
package t3.utils.widgets;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/** When a run started and, once over, how long it took and when it ended; optionally a Cancel button. */
public class ProgressPanel extends Composite {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

	private final Label label;
	private final boolean running;
	private LocalDateTime startTime;
	private Duration duration;
	private LocalDateTime endTime;

	/** running: the run is still going on. */
	public ProgressPanel(Composite parent, int style, boolean cancellable, boolean running, Runnable onCancel) {
		super(parent, style);
		this.running = running;
		setLayout(LayoutBuilder.simple().numColumns(2).build());
		label = new Label(this, SWT.NONE);
		label.setLayoutData(LayoutDataBuilder.fill().grab(true, false).build());
		if (cancellable) {
			Button cancel = new Button(this, SWT.PUSH);
			cancel.setText("Cancel");
			// The button disables itself before calling onCancel, so it sends at most one cancel
			// request.
			cancel.addListener(SWT.Selection, event -> {
				cancel.setEnabled(false);
				onCancel.run();
			});
		}
	}

	public void setStartTime(LocalDateTime startTime) {
		this.startTime = startTime;
		showTimes();
	}

	public void setDuration(Duration duration) {
		this.duration = duration;
		showTimes();
	}

	public void setEndTime(LocalDateTime endTime) {
		this.endTime = endTime;
		showTimes();
	}

	private void showTimes() {
		// Example: running, started 12:00:00, with 1500 ms gives Running since 12:00:00   Duration
		// 1500 ms. Unset parts are left out, and a missing start shows a dash.
		StringBuilder text = new StringBuilder(running ? "Running since " : "Started ");
		text.append(startTime == null ? "-" : TIME.format(startTime));
		if (duration != null) {
			text.append("   Duration ").append(duration.toMillis()).append(" ms");
		}
		if (endTime != null) {
			text.append("   Ended ").append(TIME.format(endTime));
		}
		label.setText(text.toString());
		// Lays out again because the longer text may need a wider label.
		layout();
	}
}
