// Stand-in for the user consent platform's form error: never produced, consent is always gathered.
package com.google.android.ump;

public class FormError {
}
