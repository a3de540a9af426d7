/*
 * Shows a list with one or two backup actions and passes item clicks to a Backup helper. Import is
 * listed only when ServiceStub.aktywowano returns true for the application context; export is
 * always listed first.
 */
package com.elreNia.gui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elreNia.R;
import com.elreNia.service.ServiceStub;
import com.elreNia.util.Backup;

public class BackupActivity extends Activity {
	ListView list;
	
	private Backup backup; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.backup_list);
		super.onCreate(savedInstanceState);
		backup = new Backup(this);
		
		String[] items = null;
		
		// Item order matters: the click handler maps position 0 to export and position 1 to
		// import, so export must stay first.
		if(! ServiceStub.aktywowano(getApplicationContext())) {
			items = new String[] { getApplicationContext().getString(R.string.export_app) };
		} else {
			items = new String[] { getApplicationContext().getString(R.string.export_app), getApplicationContext().getString(R.string.import_app) };
		}
		
		 list = (ListView) findViewById(R.id.backuplist);
		 list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items));
		 list.setBackgroundColor(Color.rgb(67, 66, 66));
		 list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
	                // When only the export item is listed, position 1 cannot occur, so import
	                // cannot be reached.
	                if( position==0 ) {
	                	backup.performExport();
	                	
	                } 
	                
	                else
	                if( position==1 )
	                	backup.performImport();
	            }
	            
	        });
	}
	
	 

}
