/*
 * Empty subclass of the androidx FileProvider, adding no behaviour of its own.
 */
package com.lorlabex.tools.support;

import androidx.core.content.FileProvider;

public class KGFileProvider extends FileProvider {
}
