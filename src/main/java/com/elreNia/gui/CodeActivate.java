/*
 * Lets the user enter an activation code and stores it both under preference key "KKA" and in a
 * text file on external storage, then checks it through ServiceStub.aktywowano. The field is
 * prefilled from the stored preference, and the screen shows the device id taken from the
 * launching intent's "ID" extra. On OK the preference keeps the code only if the check passes, and
 * is otherwise reset to an empty string. Either way the activity returns RESULT_OK and finishes.
 */
package com.elreNia.gui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elreNia.R;
import com.elreNia.service.ServiceStub;
import com.elreNia.util.Preference;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class CodeActivate extends Activity {

	EditText tekst;
	private String id_Device;
	
	/**
	 * Overwrites activateCode.txt in a mobileCounter folder on external storage. Nothing is
	 * written when the storage root is not writable, and IOExceptions during the write are
	 * ignored.
	 */
	public void saveActivationCodeToFile ( String code ) {
		String path = Environment.getExternalStorageDirectory().toString()+"/mobileCounter/";
		
		File directory = new File( path );
		if( ! directory.exists() ) {
			directory.mkdirs();
		}
		
		BufferedWriter bw = null;
		try {
			if( Environment.getExternalStorageDirectory().canWrite() ) {
	        File activateCode = new File(path, "activateCode.txt");
	        FileWriter fw = new FileWriter(activateCode);
	        bw = new BufferedWriter(fw);
	        bw.write(code);
			}
		} catch(IOException e) {
			
		} finally {
			// Closing the BufferedWriter also closes the FileWriter it wraps.
			if(bw!=null) {			
				try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.codeactivate);
		super.onCreate(savedInstanceState);
		tekst = (EditText) findViewById(R.id.kodaktywacyjny);	
		Button buttonTr = (Button) findViewById(R.id.translation);
		Button buttonOk = (Button) findViewById(R.id.setcode);
		Button buttonCancel = (Button) findViewById(R.id.cancel);

		
		Preference pref=new Preference(this);		
			
		String  kodaktywacyjny=pref.readString("KKA");
		
		// Only a non-empty stored code is copied into the field.
		if(kodaktywacyjny.length()>0)
			tekst.setText(kodaktywacyjny);
			
		// getExtras() is dereferenced directly, so the launching intent must carry extras.
		id_Device = getIntent().getExtras().getString("ID");
		TextView napis = (TextView) findViewById(R.id.napisid); 			
		napis.setText("If your code stopped work please contact with me. "+getString(R.string.your_id)+" "+id_Device+" "+getString(R.string.input_there));
		
		buttonOk.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The code is upper-cased and trimmed before it is stored, so the saved value can
				// differ from what was typed.
				String code = tekst.getText().toString().toUpperCase().trim();
				Preference pref = new Preference(CodeActivate.this);
				// The preference is written before ServiceStub.aktywowano is called; if the check
				// fails it is reset below, while the file copy stays.
				pref.writeString("KKA", code);
				saveActivationCodeToFile(code);
				
				if( ServiceStub.aktywowano(CodeActivate.this) )
					Toast.makeText(CodeActivate.this, R.string.activated, Toast.LENGTH_LONG).show();
				else
					pref.writeString("KKA", "");
			 
				// RESULT_OK is set whether or not activation succeeded.
				setResult(RESULT_OK);
				finish();
			}
		});
		
		
		buttonCancel.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {								
				// Cancel finishes without setResult, so the caller gets the default
				// RESULT_CANCELED.
				finish();
								 
			}
		});
		buttonTr.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {								
				Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://translations.example/lang.html"));
				startActivity(intent);							 
			}
		});
	}
}
