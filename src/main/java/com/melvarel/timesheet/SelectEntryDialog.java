/*
 * Shows single-choice dialogs and builds list rows, sending every choice and click made here to
 * the one listener given at construction. showChoice reports the tapped position through the int
 * overload. showItemChoice looks up the adapter's item id for that position and reports it through
 * the long overload. createRow attaches the listener to both the row and its plus-minus icon, then
 * hides that icon.
 */
package com.melvarel.timesheet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.melvarel.timesheet.view.RowBuilder;

public class SelectEntryDialog {
	
	public final RowBuilder rowBuilder;
	private final EntrySelectionListener listener;
	
	public SelectEntryDialog(RowBuilder rowBuilder, EntrySelectionListener callback) {
		this.rowBuilder = rowBuilder;
		listener = callback;
	}
	
	private void showSingleChoiceDialog(Context context, int title, ListAdapter items, int checkedItem, DialogInterface.OnClickListener callback) {
		new AlertDialog.Builder(context)
			.setSingleChoiceItems(items, checkedItem, callback)
			.setTitle(title)
			.show();
	}
	
	/**
	 * The caller's index comes back unchanged, so one listener can tell which of several dialogs
	 * answered.
	 */
	public void showChoice(Context context, final int index, final int title, ListAdapter items, int checkedItem) {
		showSingleChoiceDialog(
				context, 
				title,
				items,
				checkedItem, 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// The first tap closes the dialog, so picking an item needs no confirm
						// button.
						dialog.cancel();
						listener.onEntrySelected(index, item);
					}
				});
	}
	
	/**
	 * Returns the row's data view so the caller can update the shown value later.
	 */
	public TextView createRow(LinearLayout layout, int rowId, int removeId, int label, int data) {				
		View row = rowBuilder.new PlusMinusRowBuilder(layout, R.layout.select_entry_minus)
			.setPlusMinus(removeId, listener)
			.setClickListener(rowId, listener)
			.setLabel(label)
			.setData(data)
			.add();
		
		// setPlusMinus gave the layout's plus_minus icon the id removeId; without that icon in
		// R.layout.select_entry_minus, findViewById returns null and hideImage throws.
		hideImage(row, removeId);
		
		return (TextView) row.findViewById(R.id.data);
	}
	
	private void hideImage(View view, int id) {
		final ImageView marginImage = (ImageView) view.findViewById(id);
		marginImage.setVisibility(View.GONE);
	}
	
	public void showItemChoice(Context context, final int index, final int title, final ListAdapter adapter, int checkedItem) {
		showSingleChoiceDialog(
				context,
				title, 
				adapter,
				checkedItem,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// If the adapter's ids come from database rows, tapping position 2 reports
						// that row's id rather than 2.
						long selected = adapter.getItemId(which);
						listener.onEntrySelected(index, selected);
					}
				});
	}
}
