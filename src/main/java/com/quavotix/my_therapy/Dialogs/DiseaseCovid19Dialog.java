/*
 * Dialog that shows fixed COVID-19 information as HTML. After onCreate sets the content layout,
 * one text view gets a heading and the fever item, and the other gets the list of further
 * symptoms. Each string goes through Html.fromHtml, using the flag form on API 24 and up and the
 * one-argument form below that.
 */
package com.quavotix.my_therapy.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.quavotix.my_therapy.R;

public class DiseaseCovid19Dialog extends Dialog {
    private Context context;
    TextView mDefinition,mSymptom;

    /**
     * Only stores the context. The layout and text are applied later, in onCreate.
     */
    public DiseaseCovid19Dialog(Context context) {
        super(context);
        this.context = context;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both views must exist in disease_covid19_dialog; otherwise findViewById returns null and
        // the setText calls below throw.
        setContentView(R.layout.disease_covid19_dialog);
        mDefinition = findViewById(R.id.disease_definition);
        mSymptom = findViewById(R.id.disease_symtoms);

            // Html.FROM_HTML_MODE_COMPACT needs API 24 (N), so older devices take the one-argument
            // fromHtml with the same markup.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mDefinition.setText(Html.fromHtml("<h3>COVID19 Symptoms</h3><br>"+"<ul>\n" +
                        "  <li><h6>Fever or chills</h6></li>\n" +
                        "  Watch for fever (100.4◦F), cough, shortness of breath, or other symptoms of COVID-19.\n", Html.FROM_HTML_MODE_COMPACT));
            } else {
                mDefinition.setText(Html.fromHtml("<h3>COVID19 Symptoms</h3><br>"+"<ul>\n" +
                        "  <li><h6>Fever or chills</h6></li>\n" +
                        "  Watch for fever (100.4◦F), cough, shortness of breath, or other symptoms of COVID-19.\n"));
            }

        // The symptom list uses the same split. Only the newer branch breaks the first item across
        // two lines with a br tag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mSymptom.setText(Html.fromHtml("  <li> Shortness of breath <br> or difficulty breathing</li>\n" +
                    "  <li> Fatigue</li>\n" +
                    "  <li> Muscle or body aches</li>\n" +
                    "  <li> Headache</li>\n" +
                    "  <li> New loss of taste or smell</li>\n" +
                    "  <li> Sore throat</li>\n" +
                    "  <li> Congestion or runny nose</li>\n" +
                    "  <li> Nausea or vomiting</li>\n" +
                    "  <li> Diarrhea</li>\n" +
                    "</ul>",Html.FROM_HTML_MODE_COMPACT));
        } else {
            mSymptom.setText(Html.fromHtml("  <li>Shortness of breath or difficulty breathing</li>\n" +
                    "  <li>Fatigue</li>\n" +
                    "  <li>Muscle or body aches</li>\n" +
                    "  <li>Headache</li>\n" +
                    "  <li>New loss of taste or smell</li>\n" +
                    "  <li>Sore throat</li>\n" +
                    "  <li>Congestion or runny nose</li>\n" +
                    "  <li>Nausea or vomiting</li>\n" +
                    "  <li>Diarrhea</li>\n" +
                    "</ul>"));
        }



    }

}
