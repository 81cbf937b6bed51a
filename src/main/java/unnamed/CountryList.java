/*
 * Loads the parallel country resource arrays into an ordered list and a map keyed by ISO code.
 * load must run before getCountries, and each call rebuilds both collections from scratch.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;

import com.raltenex.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Holds the list of countries and allows to access easily a country by its
 * iso code.
 * 
 */
public final class CountryList {

	private List<Country> countries;
	private Map<String, Country> countriesByIso;

	private synchronized boolean isLoaded() {
		return countries != null;
	}

	public final void load(Context ctx) {
		countries = new ArrayList<Country>();
		countriesByIso = new HashMap<String, Country>();

		Resources resources = ctx.getResources();

		String[] isoCodes = resources
				.getStringArray(R.array.gen_country_iso_codes);
		String[] names = resources.getStringArray(R.array.gen_country_names);
		String[] phoneCodes = resources
				.getStringArray(R.array.gen_country_phone_codes);

		// The index runs over isoCodes, so names and phoneCodes must be at least as long, or an
		// ArrayIndexOutOfBoundsException stops the load.
		for (int i = 0; i < isoCodes.length; i++) {
			addCountry(isoCodes[i], names[i], phoneCodes[i]);
		}
	}

	private void addCountry(String iso, String name, String phoneCode) {
		Country c = new Country(iso, name, phoneCode);
		countries.add(c);
		// A country with an empty code stays in the list but is not put in the map. A repeated
		// code maps to the last country that has it.
		if (StringUtils.isNotEmpty(iso)) {
			countriesByIso.put(iso, c);
		}
	}

	@SuppressWarnings("unused")
	private Country getCountryByIso(String iso) {
		return countriesByIso.get(iso);
	}

	/**
	 * Callers get a read-only view of the list, not a copy.
	 */
	public final List<Country> getCountries() {
		return Collections.unmodifiableList(countries);
	}

}
