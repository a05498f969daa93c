/*
 * Binds each AppProcessInfo in the shared list to a task manager row, reusing recycled rows
 * through a ViewHolder kept in the row's tag. The row's checkbox carries the item it currently
 * shows as its own tag, and the listeners created once per row read the item from there, so
 * recycling a row retargets them without new listeners. Selection and expansion live on the item,
 * not the view, so a recycled row shows the state of its new item.
 */
package com.tm.taskmanager;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.tm.resources.ColorResources;
import com.tm.resources.Drawable2;
import com.tm.resources.LayoutIds;
import com.tm.resources.ResourceIds;
import com.tm.resources.StringIds;

import java.util.List;

/**
 * The list adapter used to display the list.
 */
public final class AppProcessAdapter extends ArrayAdapter {

	/**
	 * The same list passed to the ArrayAdapter constructor; getView indexes it directly and
	 * UpdateViewRunnable walks it to detach icons.
	 */
	List items;

	/**
	 * Name colors of the first inflated row, restored for background processes so a recycled row
	 * does not keep the service color.
	 */
	private ColorStateList defaultNameColors;

	public AppProcessAdapter(final Context context, final int textViewResourceId, final List items) {
		super(context, textViewResourceId, items);
		this.items = items;
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		View itemView = null;
		final int itemCount = super.getCount();
		if (convertView == null){
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			itemView = vi.inflate(LayoutIds.lv_item_taskmanager_app_process, null);
			ViewHolder vh = new ViewHolder(this);
			vh.icon = (ImageView)itemView.findViewById(ResourceIds.Image);
			vh.name = (TextView)itemView.findViewById(ResourceIds.Name);
			if (defaultNameColors == null) {
				defaultNameColors = vh.name.getTextColors();
			}
			vh.size = (TextView)itemView.findViewById(ResourceIds.Size);
			vh.checkBox = (CheckBox)itemView.findViewById(ResourceIds.CheckBox);
			vh.table = (TableLayout)itemView.findViewById(ResourceIds.Table);
			vh.typeCell = (TextView)itemView.findViewById(ResourceIds.CellType);
			vh.userIdCell = (TextView)itemView.findViewById(ResourceIds.CellUserId);
			vh.packageCell = (TextView)itemView.findViewById(ResourceIds.CellPackage);
			RowClickListener rclListener = new RowClickListener(this, vh);
			vh.icon.setOnClickListener(rclListener);
			vh.name.setOnClickListener(rclListener);
			vh.size.setOnClickListener(new ToggleClickListener(this, vh));
			vh.checkBox.setOnCheckedChangeListener(new CheckChangeListener(this, vh));
			itemView.setTag(vh);
			// The tag must be set before setChecked below, because setChecked fires
			// CheckChangeListener, which writes to whichever item the tag names at that moment.
			vh.checkBox.setTag(items.get(position));
		}else{
			if (position < itemCount){
				((ViewHolder)convertView.getTag()).checkBox.setTag(items.get(position));
			}
			itemView = convertView;
		}
		if (position < itemCount){
			final AppProcessInfo aai = (AppProcessInfo)items.get(position);
			ViewHolder vh = (ViewHolder)itemView.getTag();
			vh.name.setText(aai.label);

			Resources r = getContext().getResources();
			
			// Android's IMPORTANCE_BACKGROUND is 400; every other importance gets the service
			// color.
			if(aai.processInfo.importance != 400) {
				vh.name.setTextColor(r.getColor(ColorResources.textcolor_app_service));	
			} else if (defaultNameColors != null) {
				vh.name.setTextColor(defaultNameColors);
			}

			vh.size.setText(aai.memoryText);
			vh.checkBox.setChecked(aai.selected);
			vh.setDetailsVisible(aai.expanded);
			vh.userIdCell.setText(String.valueOf(aai.processInfo.uid));
			vh.packageCell.setText(aai.packageName);
			
			final String cell = aai.importanceName;
			
			// typeCell is set only for the five importance names AppProcessInfo produces; any
			// other name would leave the previous row's text in place.
			if (cell.equals("Background")) {
				vh.typeCell.setText(getContext().getString(StringIds.radioopt_taskmanager_type_background));
			}
			if (cell.equals("Foreground")) {
				vh.typeCell.setText(getContext().getString(StringIds.radioopt_taskmanager_type_foreground));
			}
			if (cell.equals("Service")) {
				vh.typeCell.setText(getContext().getString(StringIds.radioopt_taskmanager_type_service));
			}
			if (cell.equals("Visible")) {
				vh.typeCell.setText(getContext().getString(StringIds.radioopt_taskmanager_type_visible));
			}
			if (cell.equals("Empty")) {
				vh.typeCell.setText(getContext().getString(StringIds.radioopt_taskmanager_type_empty));
			}
			
			final int ai = aai.processInfo.importance;

			// Only background (400) and service (300) processes can be selected for stopping, the
			// same two levels loadProcesses admits.
			if (ai == 400 || ai == 300) {
				vh.checkBox.setEnabled(true);
			} else {
				vh.checkBox.setEnabled(false);
			}
			
			if (aai.icon != null){
				vh.icon.setImageDrawable(aai.icon);
			}else{
				vh.icon.setImageDrawable(getContext().getResources().getDrawable(Drawable2.icon));
			}
		}else{
			StringBuilder sb = new StringBuilder(43+32);
			sb.append("invalid position requested: ");
			sb.append(position);
			sb.append(" (");
			sb.append(itemCount);
			sb.append(" items).");
		}
		return itemView;
	}

}
