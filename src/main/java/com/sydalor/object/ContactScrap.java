/*
 * Holds one contact's id, name, number and photo URI, with a static comparator for sorting lists
 * of contacts by name.
 */
package com.sydalor.object;

import java.net.URI;
import java.util.Comparator;

/**
 * object which scrap all the contact list info from client contact list
 */
public class ContactScrap {
	public String id;
	public String name;
	public String number;
	public URI photo;

	/**
	 * Compares upper-cased names, so "alice" sorts before "Bob" (ALICE before BOB), where plain
	 * compareTo would put "Bob" first. A null name throws NullPointerException.
	 */
	public static Comparator<ContactScrap> constactnameComparator = new Comparator<ContactScrap>() {
		@Override
		public int compare(ContactScrap contact1, ContactScrap contact2) {
			String contactName1 = contact1.name.toUpperCase();

			String contactName2 = contact2.name.toUpperCase();

			// ascending order
			return contactName1.compareTo(contactName2);
		}

	};
}
