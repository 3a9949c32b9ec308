/*
 * Subclasses FileProvider without adding behaviour, giving it its own class name.
 */
package com.priradex.ane.fun;

import androidx.core.content.FileProvider;

public class PriradexFileProvider extends FileProvider {

}
