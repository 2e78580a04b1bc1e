/*
 * Declares an empty public final class named `Manifest` in the app package.
 */
package com.welravio.note;

public final class Manifest {
}
