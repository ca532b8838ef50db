/*
 * Converts land area between ropani, anna, paisa and dam and square metres, in both directions. On
 * btn_submit, the four spinner counts are each multiplied by a fixed number of square metres per
 * unit and summed into one total. On btn_submit_area, a typed square-metre figure is split into
 * whole units from largest to smallest, each step working on the square metres the previous step
 * left over. The click listeners share the instance fields as scratch values that every click
 * rewrites. All views are looked up and listeners attached in onCreateView, right after the layout
 * is inflated.
 */
package np.com.pesalaya.onlinegharbazar.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.facebook.FacebookSdk;

import java.text.DecimalFormat;

import np.com.pesalaya.onlinegharbazar.R;
import np.com.pesalaya.onlinegharbazar.util.RobotoButton;
import np.com.pesalaya.onlinegharbazar.util.RobotoEditText;
import np.com.pesalaya.onlinegharbazar.util.RobotoTextView;

public class AreaConverter extends Fragment {

    View rootView;
    /**
     * The spinners are the forward inputs, while the same-named "2" text views receive the reverse
     * results.
     */
    Spinner spinner_ropani, spinner_anna, spinner_paisa, spinner_dam;
    RobotoTextView spinner_ropani2, spinner_anna2, spinner_paisa2, spinner_dam2;
    String sp_ropani, sp_anna, sp_paisa, sp_damm;
    String sp_ropani2, sp_anna2, sp_paisa2, sp_damm2;
    RobotoEditText txt_sq_area_result;

    String get_input_squarmeter;
    float sp_ropani_f, sp_anna_f, sp_paisa_f, sp_damm_f;
    float sp_ropani_f2, sp_anna_f2, sp_paisa_f2, sp_damm_f2;
    /**
     * area_to_squarmeter holds the forward result and sp_ropani_value holds the parsed
     * square-metre input of the reverse conversion.
     */
    double area_to_squarmeter, sp_ropani_value;
    double ropani_rawQuotient, ropani_remainder, total_ropani;
    double anna_rawQuotient, anna_remainder, total_anna;
    double paisa_rawQuotient, paisa_remainder, total_paisa;
    double damm_rawQuotient, damm_remainder, total_damm;
    double aana_sq_meter, paisa_sq_meter, damm_sq_meter;

    RobotoButton btn_submit, btn_submit_area;
    RobotoTextView txt_sq_result;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_areaconverterr, container, false);

        // Each cast must match the widget type declared in the layout, or the lookup fails with a
        // ClassCastException.
        spinner_ropani = (Spinner) rootView.findViewById(R.id.spinner_ropani);
        spinner_anna = (Spinner) rootView.findViewById(R.id.spinner_anna);
        spinner_paisa = (Spinner) rootView.findViewById(R.id.spinner_paisa);
        spinner_dam = (Spinner) rootView.findViewById(R.id.spinner_dam);

        spinner_ropani2 = (RobotoTextView) rootView.findViewById(R.id.spinner_ropani2);
        spinner_anna2 = (RobotoTextView) rootView.findViewById(R.id.spinner_anna2);
        spinner_paisa2 = (RobotoTextView) rootView.findViewById(R.id.spinner_paisa2);
        spinner_dam2 = (RobotoTextView) rootView.findViewById(R.id.spinner_dam2);

        txt_sq_result = (RobotoTextView) rootView.findViewById(R.id.txt_sq_result);
        txt_sq_area_result = (RobotoEditText) rootView.findViewById(R.id.txt_sq_area_result);
        btn_submit = (RobotoButton) rootView.findViewById(R.id.btn_submit);
        btn_submit_area = (RobotoButton) rootView.findViewById(R.id.btn_submit_area);

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sp_ropani = spinner_ropani.getSelectedItem().toString();
                sp_anna = spinner_anna.getSelectedItem().toString();
                sp_paisa = spinner_paisa.getSelectedItem().toString();
                sp_damm = spinner_dam.getSelectedItem().toString();
                // Each selected spinner item must be numeric text, since Float.parseFloat throws
                // NumberFormatException on anything else.
                sp_ropani_f = Float.parseFloat(sp_ropani);
                sp_anna_f = Float.parseFloat(sp_anna);
                sp_paisa_f = Float.parseFloat(sp_paisa);
                sp_damm_f = Float.parseFloat(sp_damm);

                // Float counts are widened to double by the double factors, so 1 ropani and 2 anna
                // give 508.74 + 2 × 31.79 = 572.32.
                area_to_squarmeter = (sp_ropani_f * 508.74) + (sp_anna_f * 31.79) + (sp_paisa_f * 7.94) + (sp_damm_f * 1.99);

                // The total is shown unrounded via Double.toString, unlike the reverse results,
                // which are formatted.
                String stringdouble = Double.toString(area_to_squarmeter);
                txt_sq_result.setText(stringdouble);
            }
        });

        txt_sq_area_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        btn_submit_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                get_input_squarmeter = txt_sq_area_result.getText().toString();
                // An empty field, or text that is no number (a lone point), is rejected.
                if (!get_input_squarmeter.equalsIgnoreCase("")){
                    System.out.print("Ropani:" + get_input_squarmeter);
                    try {
                        // A malformed number shows the toast and returns before any result view is
                        // touched, so the previous results stay on screen.
                        sp_ropani_value = Double.parseDouble(get_input_squarmeter);
                    } catch (NumberFormatException e) {
                        Toast.makeText(FacebookSdk.getApplicationContext(), "Please Input SquarMeter", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Dividing by the square metres per ropani gives a fractional count, for
                    // example 1000 / 508.74 ≈ 1.97.
                    ropani_rawQuotient = sp_ropani_value / 508.74;

                    System.out.print("Ropani:" + ropani_rawQuotient);
                    // x % 1 is the fractional part of x, so subtracting it keeps the whole part, 1
                    // ropani for 1000. For negative input the sign carries through, so this
                    // truncates toward zero.
                    ropani_remainder = ropani_rawQuotient % 1;
                    total_ropani = ropani_rawQuotient - ropani_remainder;
                    System.out.print("Ropani:" + total_ropani);
                    System.out.print("Ropani:" + total_ropani);
                    System.out.print("Ropani:" + total_ropani);


                    // total_ropani is a whole number, so the pattern prints it without a decimal
                    // point, for example "1".
                    spinner_ropani2.setText(new DecimalFormat("##.##").format(total_ropani));

                    // The square metres left after whole ropani come straight from the input, so
                    // for 1000 the leftover is 1000 − 508.74 = 491.26, and 491.26 / 31.79 ≈ 15.45
                    // gives 15 anna.
                    aana_sq_meter = (sp_ropani_value % 508.74);
                    anna_rawQuotient = aana_sq_meter / 31.79;
                    anna_remainder = anna_rawQuotient % 1;
                    total_anna = anna_rawQuotient - anna_remainder;
                    System.out.print("Ropani:" + total_anna);
                    spinner_anna2.setText(new DecimalFormat("##.##").format(total_anna));



                    // Each smaller unit takes what the larger units left. For 1000: 491.26 % 31.79
                    // = 14.41, and 14.41 / 7.94 gives 1 paisa.
                    paisa_sq_meter = aana_sq_meter % 31.79;
                    paisa_rawQuotient = paisa_sq_meter / 7.94;
                    paisa_remainder = paisa_rawQuotient % 1;
                    total_paisa = paisa_rawQuotient - paisa_remainder;
                    System.out.print("Ropani:" + total_paisa);
                    spinner_paisa2.setText(new DecimalFormat("##.##").format(total_paisa));

                    // For 1000: 14.41 % 7.94 = 6.47, and 6.47 / 1.99 = 3.25 gives 3 dam.
                    damm_sq_meter = paisa_sq_meter % 7.94;
                    // Whatever is left after whole dam, below 1.99 square metres, is dropped and
                    // not shown anywhere.
                    damm_rawQuotient = damm_sq_meter / 1.99;
                    damm_remainder = damm_rawQuotient % 1;
                    total_damm = damm_rawQuotient - damm_remainder;
                    System.out.print("Ropani:" + total_damm);
                    spinner_dam2.setText(new DecimalFormat("##.##").format(total_damm));
                }else {
                    // Reached only for an empty field, and it shows the same toast as the
                    // parse-failure branch.
                    Toast.makeText(FacebookSdk.getApplicationContext(), "Please Input SquarMeter", Toast.LENGTH_SHORT).show();

                }
            }
        });
        // The inflated view with all listeners attached becomes this fragment's view.
        return rootView;
    }

}
