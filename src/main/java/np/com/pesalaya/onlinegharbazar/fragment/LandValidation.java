/*
 * Computes the price of a plot of land from a rate per anna typed into a text field and an area
 * picked in four spinners for ropani, anna, paisa and dam. On each button press the area is
 * converted to anna, multiplied by the rate and shown in txt_total as plain digits. An empty or
 * non-numeric rate shows a toast instead. The soft keyboard is hidden after each press.
 */
package np.com.pesalaya.onlinegharbazar.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Spinner;
import android.widget.Toast;

import com.facebook.FacebookSdk;

import java.math.BigDecimal;

import np.com.pesalaya.onlinegharbazar.R;
import np.com.pesalaya.onlinegharbazar.util.RobotoButton;
import np.com.pesalaya.onlinegharbazar.util.RobotoEditText;
import np.com.pesalaya.onlinegharbazar.util.RobotoTextView;

public class LandValidation extends Fragment {
    double aa;
    RobotoButton btn_find_totla;
    RobotoEditText edt_total_amountofland;
    Spinner spinner_totlal_ropani;
    Spinner spinner_total_anna;
    Spinner spinner_total_paisa;
    Spinner spinner_total_dam;
    String get_edt_amoutnofanna;
    String spi_ropani;
    String spi_anna, spi_paisa, spi_damm, final_amount;
    double edt_anna_amount;
    double ropani, anna, paisa, damm, rr, pp, dd, total_anna, total_amount;
    RobotoTextView txt_total;
    RobotoTextView txt_total_amountofarea;
    View rootView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_landvalidation, container, false);
        edt_total_amountofland = (RobotoEditText) rootView.findViewById(R.id.edt_total_amountofland);
        txt_total = (RobotoTextView) rootView.findViewById(R.id.txt_total);
        spinner_totlal_ropani = (Spinner) rootView.findViewById(R.id.spinner_totlal_ropani);
        spinner_total_anna = (Spinner) rootView.findViewById(R.id.spinner_total_anna);
        spinner_total_paisa = (Spinner) rootView.findViewById(R.id.spinner_total_paisa);
        spinner_total_dam = (Spinner) rootView.findViewById(R.id.spinner_total_dam);
        btn_find_totla = (RobotoButton) rootView.findViewById(R.id.btn_find_totla);
        btn_find_totla.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                get_edt_amoutnofanna = edt_total_amountofland.getText().toString();
                // getSelectedItem is dereferenced, so each spinner needs a selected entry or this
                // throws.
                spi_ropani = spinner_totlal_ropani.getSelectedItem().toString();
                spi_anna = spinner_total_anna.getSelectedItem().toString();
                spi_paisa = spinner_total_paisa.getSelectedItem().toString();
                spi_damm = spinner_total_dam.getSelectedItem().toString();
                // An empty price, or one that is no number (a lone point), is rejected. All four
                // spinner values must parse as numbers.
                if (!get_edt_amoutnofanna.equalsIgnoreCase("")) {
                    try {
                        edt_anna_amount = Double.parseDouble(get_edt_amoutnofanna);
                    } catch (NumberFormatException e) {
                        Toast.makeText(FacebookSdk.getApplicationContext(), "Please Input Price.", Toast.LENGTH_SHORT)
                                .show();
                        // The keyboard is hidden here as well, because the return skips the call
                        // at the end of the handler.
                        hideSoftKeyboard();
                        return;
                    }
                    ropani = Double.parseDouble(spi_ropani);
                    anna = Double.parseDouble(spi_anna);
                    paisa = Double.parseDouble(spi_paisa);
                    damm = Double.parseDouble(spi_damm);
                    System.out.print("Rate:" + ropani);
                    System.out.print("Rate:" + anna);
                    System.out.print("Rate:" + paisa);
                    System.out.print("Rate:" + damm);
                    // Everything is converted to anna: 1 ropani = 16 anna, 4 paisa = 1 anna and 16
                    // dam = 1 anna. For example, 1 ropani, 2 anna, 2 paisa and 4 dam give 16 + 0.5
                    // + 0.25 + 2 = 18.75 anna. At a rate of 100000 per anna that gives 1875000.
                    rr = ropani * 16;
                    pp = paisa / 4;
                    dd = damm / 16;
                    total_anna = rr + pp + dd + anna;
                    // The rate is per anna, so the product is the price of the whole plot. A rate
                    // of 0 gives 0.
                    total_amount = total_anna * edt_anna_amount;
                    // Plain digits at any size: 12000000 is shown as "12000000", not "1.2E7".
                    final_amount = BigDecimal.valueOf(total_amount).toPlainString();

                    txt_total.setText(final_amount);
                } else {
                    Toast.makeText(FacebookSdk.getApplicationContext(), "Please Input Price.", Toast.LENGTH_SHORT)
                            .show();
                }

                hideSoftKeyboard();
            }
        });

        return rootView;

    }

    /**
     * Does nothing when no view has focus; otherwise it uses the focused view's window token to
     * close the keyboard.
     */
    public void hideSoftKeyboard() {
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }
}
