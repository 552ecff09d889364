/*
 * A base activity for dialogs that create or edit one ListItem entity, edited only by its title. A
 * subclass passes the entity class, and the constructor makes a blank instance. onCreate may
 * replace that instance with a stored one, either for editing or, with entityType 3, as a copy. OK
 * writes the title, saves through state.saveEntity and returns the saved id as "_id", the extra
 * that FilterDialog.onActivityResult reads.
 */
package com.melvarel.timesheet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvarel.timesheet.AbstractActivity;
import com.melvarel.timesheet.R;
import com.melvarel.timesheet.TimesheetUtils;
import com.melvarel.timesheet.model.ListItem;

/**
 * The super class of dialogs used to add & update different entities.
 * 
 * @param <T> the type of entity in the dialog
 */
public abstract class MyEntityDialog<T extends ListItem> extends AbstractActivity {

    /**
     * Stays null when the no-argument constructor is used, and is needed by loadEntity in
     * onCreate.
     */
    private Class<T> entityClass = null;
    private T entity;

    public MyEntityDialog() {
    }

    /**
     * newInstance needs an accessible no-argument constructor on the entity class; any checked
     * failure is rethrown as a RuntimeException.
     */
    protected MyEntityDialog(Class<T> entityClass) {
        try {
            this.entityClass  = entityClass;
            entity = entityClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        TimesheetUtils.applyLocale(getBaseContext());
        
        setTheme(TimesheetUtils.getDialogThemeResource(this));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.entity_dialog);

        ((TextView) findViewById(R.id.ui_title)).setText(R.string.ui_task_title);

        Button ok = (Button) findViewById(R.id.ok_button);
        ok.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                EditText edit = (EditText) findViewById(R.id.title);
                entity.title = edit.getText().toString();
                // The id that saveEntity returns is what the caller receives as "_id".
                long id = state.saveEntity(entity);

                Intent intentReturn = new Intent();
                intentReturn.putExtra("_id", id);
                setResult(RESULT_OK, intentReturn);
                finish();
            }
        });

        Button cancel = (Button) findViewById(R.id.cancel_button);
        cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            // -1 means no entity was given, which leaves the blank instance in place and the title
            // field empty.
            long entityId = intent.getLongExtra("entityId", -1);
            if ( (entityId != -1) && (intent.getIntExtra("entityType", -1) != 3) ) {
                // edit existing entity
                entity = state.loadEntity(entityClass, entityId);
                bindTitle();
            } else {
                // entity type 3: copy an existing entity as a new one
                if ( (entityId != -1) && (intent.getIntExtra("entityType", -1) == 3) ) {
                    entity = state.loadEntity(entityClass, entityId);
                    entity.id = -1;
                    bindTitle();
                }
            }
        }
    }

    private void bindTitle() {
        EditText edit = (EditText) findViewById(R.id.title);
        // Fills the field from whichever entity was loaded; OK later reads the field back into
        // entity.title.
        edit.setText(entity.title);
    }
}
