/*
 * Carries one ClientObjDataExtended into a screen and keeps it across recreation. startWithObjData
 * puts it in the intent, and setupContent reads it back before the rest of the setup runs.
 * onSaveInstanceState stores it so a recreated screen reuses the saved copy instead of the intent
 * extra.
 */
package pl.cysavo.pda.android.shared.activities;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;

import pl.cysavo.pda.android.shared.data.ClientObjDataExtended;

public abstract class ObjDataActivity extends BaseComboActivity {
    protected ClientObjDataExtended objData;

    /**
     * Uses a scene-transition animation bundle, which animates only when the calling activity has
     * window transitions enabled.
     */
    public static void startWithObjData(Activity context, Class<? extends ObjDataActivity> activityClass, ClientObjDataExtended objData){
        Intent intent = new Intent(context, activityClass);
        intent.putExtra("OBJ_DATA_KEY", objData);
        context.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(context).toBundle());
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        // The saved state wins when it holds a value. Otherwise the intent extra is used, which is
        // null if the screen was started without startWithObjData.
        this.objData = savedInstanceState != null && savedInstanceState.getSerializable("OBJ_DATA_KEY") != null?(ClientObjDataExtended)savedInstanceState.getSerializable("OBJ_DATA_KEY"):(ClientObjDataExtended)this.getIntent().getSerializableExtra("OBJ_DATA_KEY");
        // objData is assigned before the superclass setup, so any setup code further up can
        // already read it.
        super.setupContent(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("OBJ_DATA_KEY", objData);
    }

    /**
     * Does nothing here. ListToolbarActivity calls it through super before it creates its adapter.
     */
    @Override
    protected void onSharingReady(boolean fromOffline) {

    }
}
