/*
 * Empty subclass of the support library FileProvider, adding no behaviour.
 */
package at.DS.mobilecis;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider
{
}
