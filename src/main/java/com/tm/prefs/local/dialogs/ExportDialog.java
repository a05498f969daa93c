/*
 * Adds a choice of exports to a settings dialog and, when the dialog is confirmed, exports the
 * chosen history. The speed-test export is handed to HistoryExporter. The traffic, voice and SMS
 * exports write a semicolon-separated text file into the app's private storage and pass its name,
 * a subject and a body text to AppHelper.sendEmail. onBindDialogView builds the choice layout, and
 * onDialogClosed reads the checked radio button and dispatches. Each file export runs the same
 * steps: timestamped file name, date/time header, column header, one line per record, flush,
 * close, then the email call. Every exception is logged through CoreMediator.logError and not
 * rethrown, so the dialog still closes normally.
 */
package com.tm.prefs.local.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.tm.database.AppHelper;
import com.zalrerix.monitoring.CoreMediator;
import com.zalrerix.monitoring.NetworkSample;
import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;
import com.tm.resources.StringIds;
import com.dalvetix.HistoryExporter;
import com.dalvetix.SpeedTestResult2;
import com.tm.traffic.TrafficRow;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ExportDialog extends TMDialogPreference {
	public ExportDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onBindDialogView(View view) {
		
		super.onBindDialogView(view);
		// The export options go into the base dialog's anchor layout. Inflating with a null parent
		// drops the root's layout params from the XML, so full-width, wrap-height params are set
		// explicitly before the view is added.
		RelativeLayout layout = (RelativeLayout) view.findViewById(ResourceIds.dialog_anchor);
		View group = LayoutInflater.from(getContext()).inflate(LayoutIds.dialog_settings_export, null, false);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		group.setLayoutParams(params);

		layout.addView(group);

		// The flag defaults to false when absent. In that case the voice and SMS options are
		// hidden, so only the speed and data exports can be checked.
		if (!CoreMediator.getConfig().getBoolean("core.flag.tmplus", false)) {
			layout.findViewById(ResourceIds.export_voice).setVisibility(View.GONE);
			layout.findViewById(ResourceIds.export_sms).setVisibility(View.GONE);
		}

	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			// The checked id is compared with each option's resource id. When nothing is checked,
			// getCheckedRadioButtonId returns -1, which matches no branch, so nothing is exported.
			RadioGroup g = ((RadioGroup) this.getBodyView().findViewById(ResourceIds.dialog_export_group));
			int id = g.getCheckedRadioButtonId();
			if (id == ResourceIds.export_speeds) {
				try {
					SpeedTestResult2[] speedTest = CoreMediator.getInstance().getSpeedTestResults();
					HistoryExporter.exportHistory(getContext(), speedTest);
				} catch (Exception ex) {
					CoreMediator.logError(ex);
				}
			} else if (id == ResourceIds.export_data) {
				exportData();

			} else if (id == ResourceIds.export_voice) {
				try {
					NetworkSample[] samples = CoreMediator.getInstance().getCellHistory();
					// The file name is the prefix, then day, month, year, hour, minute and second
					// joined by underscores, then ".txt". Two exports started within the same
					// second therefore share a name.
					SimpleDateFormat df = new SimpleDateFormat("_dd_MM_yyy_HH_mm_ss");
					Date date = new Date();
					String fileName = "voice_summary" + df.format(date) + ".txt";
					// MODE_PRIVATE replaces an existing file of the same name in the app's
					// internal files directory. Only the bare name, not a path, is handed to
					// sendEmail.
					FileOutputStream dataStream = getContext().openFileOutput(fileName,
							Context.MODE_PRIVATE);
					PrintWriter writer = new PrintWriter(dataStream);
					SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd.yyyy");
					writer.print("Date: " + dateFormat.format(date));
					SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm:ss");
					writer.print("  ;Time: " + hourFormat.format(date) + "\n");
					writer.print("Date [ms];" + "State ;Direction ;" + "Duration [s];" + "\n");
					int xIndex = 0;
					// Each sample becomes one line of the form timestamp;state;direction;value,
					// where the last column comes from getCellId(). getRxPackets() selects the
					// state: 1 gives OK, 2 gives Failed and 0 gives Attempt. getTxPackets()
					// selects the direction: 1 gives incoming and 0 gives outgoing. Any other
					// value leaves that column empty, for example "ts;;outgoing;id".
					for (xIndex = 0; xIndex < samples.length; xIndex++) {
						String state = "";

						writer.print(samples[xIndex].getTimestamp() + ";");

						if (samples[xIndex].getRxPackets() == 1) {
							state = "OK";
						}
						if (samples[xIndex].getRxPackets() == 2) {
							state = "Failed";
						}
						if (samples[xIndex].getRxPackets() == 0) {
							state = "Attempt";
						}

						String direction = "";
						if (samples[xIndex].getTxPackets() == 1) {
							direction = "incoming";
						}
						if (samples[xIndex].getTxPackets() == 0) {
							direction = "outgoing";
						}

						writer.print(state + ";");
						writer.print(direction + ";");
						writer.print(samples[xIndex].getCellId() + ";" + "\n");
					}
					// println("") and println() each write one line separator, so the file ends
					// with two empty lines.
					writer.println("");
					writer.println();
					// The PrintWriter buffers its output and dataStream is closed directly rather
					// than through the writer, so this flush is what gets the text into the file.
					writer.flush();
					dataStream.close();
					// 0: subject, 1: text, 2: name of the exported file
					SparseArray<String> extras = new SparseArray<String>(3);
					extras.put(1, getContext().getString(StringIds.radioopt_export_voice_text));
					extras.put(0, getContext().getString(StringIds.radioopt_export_voice_subject));
					extras.put(2, fileName);
					AppHelper.sendEmail(extras);
				} catch (FileNotFoundException ex) {
					CoreMediator.logError(ex);
				} catch (IOException ex) {
					CoreMediator.logError(ex);
				} catch (Exception ex) {
					CoreMediator.logError(ex);
				}
			} else if (id == ResourceIds.export_sms) {
				exportSms();
			}
		}
	}

	/**
	 * Writes one header line with nine column names, then lets each TrafficRow print its own line
	 * through writeCsv. An empty list still produces a file with only the headers, and that file
	 * is still emailed.
	 */
	private void exportData() {
		try {
			SimpleDateFormat df = new SimpleDateFormat("_dd_MM_yyy_HH_mm_ss");
			Date date = new Date();
			String fileName = "traffic_summary" + df.format(date) + ".txt";

			FileOutputStream dataStream = getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
			PrintWriter writer = new PrintWriter(dataStream);
			List<TrafficRow> rows = CoreMediator.getInstance().getCells();
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd.yyyy");
			writer.print("Date: " + dateFormat.format(date));
			SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm:ss");
			writer.print("  ;Time: " + hourFormat.format(date) + "\n");
			writer.print("App Name;Package Name;Period;");
			writer.print("TotalWifi;" + "DownloadWifi;" + "UploadWifi;");
			writer.print("TotalMobile;" + "DownloadMobile;" + "UploadMobile" + "\n");
			for (TrafficRow row : rows) {
				row.writeCsv(writer);
			}
			writer.println("");
			writer.println();
			writer.flush();
			dataStream.close();
			SparseArray<String> extras = new SparseArray<String>(3);
			extras.put(1, getContext().getString(StringIds.radioopt_export_data_text));
			extras.put(0, getContext().getString(StringIds.radioopt_export_data_subject));
			extras.put(2, fileName);
			AppHelper.sendEmail(extras);
		} catch (FileNotFoundException ex) {
			CoreMediator.logError(ex);
		} catch (IOException ex) {
			CoreMediator.logError(ex);
		} catch (Exception ex) {
			CoreMediator.logError(ex);
		}
	}

	/**
	 * Uses the same line layout as the voice export but reads getCellInfos() and uses other codes.
	 * A getRxPackets() value of 3 gives OK and 4 gives Failed; there is no Attempt state. A
	 * getTxPackets() value of 1 gives received and 0 gives sent. Any other value leaves the column
	 * empty.
	 */
	private void exportSms() {
		try {
			NetworkSample[] samples = CoreMediator.getInstance().getCellInfos();
			SimpleDateFormat df = new SimpleDateFormat("_dd_MM_yyy_HH_mm_ss");
			Date date = new Date();
			String fileName = "SMS_summary" + df.format(date) + ".txt";
			FileOutputStream dataStream = getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
			PrintWriter writer = new PrintWriter(dataStream);

			SimpleDateFormat dateFormat = new SimpleDateFormat("MM.dd.yyyy");
			writer.print("Date: " + dateFormat.format(date));
			SimpleDateFormat hourFormat = new SimpleDateFormat("HH:mm:ss");
			writer.print("  ;Time: " + hourFormat.format(date) + "\n");
			writer.print("Date [ms];" + "State ;Direction ;" + "Count [n];" + "\n");
			int xIndex = 0;
			for (xIndex = 0; xIndex < samples.length; xIndex++) {

				writer.print(samples[xIndex].getTimestamp() + ";");

				String state = "";
				if (samples[xIndex].getRxPackets() == 3) {
					state = "OK";
				}
				if (samples[xIndex].getRxPackets() == 4) {
					state = "Failed";
				}

				String direction = "";
				if (samples[xIndex].getTxPackets() == 1) {
					direction = "received";
				}
				if (samples[xIndex].getTxPackets() == 0) {
					direction = "sent";
				}

				writer.print(state + ";");
				writer.print(direction + ";");
				writer.print(samples[xIndex].getCellId() + ";" + "\n");
			}

			writer.println("");

			writer.println();

			writer.flush();
			dataStream.close();
			SparseArray<String> extras = new SparseArray<String>(3);
			extras.put(1, getContext().getString(StringIds.radioopt_export_sms_text));
			extras.put(0, getContext().getString(StringIds.radioopt_export_sms_subject));
			extras.put(2, fileName);
			AppHelper.sendEmail(extras);
		} catch (FileNotFoundException ex) {
			CoreMediator.logError(ex);
		} catch (IOException ex) {
			CoreMediator.logError(ex);
		} catch (Exception ex) {
			CoreMediator.logError(ex);
		}
	}
}
