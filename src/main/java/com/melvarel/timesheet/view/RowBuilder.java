/*
 * Inflates form rows and dividers into a LinearLayout through chained builder calls. A
 * RowItemBuilder inflates its layout detached, the setters fill its label, data and click
 * handling, and add() attaches the row followed by a divider. PlusMinusRowBuilder adds a
 * plus/minus icon handler to the same flow.
 */
package com.melvarel.timesheet.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvarel.timesheet.R;

public class RowBuilder {
	private final LayoutInflater inflater;

	public RowBuilder(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	public class RowItemBuilder {
		protected final LinearLayout container;
		protected final View view;
		private boolean autoDivider = true;

		public RowItemBuilder(LinearLayout container, int layoutResId) {
			this.container = container;
			// Inflated with attachToRoot false, so the row takes the container's layout params but
			// stays detached until add().
			this.view = inflater.inflate(layoutResId, container, false);
		}

		public RowItemBuilder setClickListener(int id,
				View.OnClickListener clickListener) {
			view.setId(id);
			view.setOnClickListener(clickListener);
			return this;
		}

		public RowItemBuilder setLabel(int resId) {
			// The inflated layout must contain R.id.label, and R.id.data for setData, or the
			// lookup returns null and setText throws.
			TextView textView = (TextView) view.findViewById(R.id.label);
			textView.setText(resId);
			return this;
		}

		public RowItemBuilder setData(int resId) {
			TextView textView = (TextView) view.findViewById(R.id.data);
			textView.setText(resId);
			return this;
		}

		public View add() {
			container.addView(view);
			if (autoDivider) {
				View divider = addDivider(container);
				// The divider is stored as the row's tag, so code holding the row can later reach
				// the divider placed right after it.
				view.setTag(divider);
			}
			return view;
		}
	}

	public class PlusMinusRowBuilder extends RowItemBuilder {
		public PlusMinusRowBuilder(LinearLayout container, int layoutResId) {
			super(container, layoutResId);

		}

		public PlusMinusRowBuilder setPlusMinus(int baseId,
				View.OnClickListener clickListener) {
			ImageView plusminus = (ImageView) view.findViewById(R.id.plus_minus);
			// The icon's id is replaced, so findViewById(R.id.plus_minus) no longer finds it; call
			// this once per row.
			plusminus.setId(baseId);
			plusminus.setOnClickListener(clickListener);
			return this;
		}

	}

	public View addDivider(LinearLayout container) {
		View divider = inflater.inflate(R.layout.edit_divider, container,
				false);
		container.addView(divider);
		return divider;
	}

}
