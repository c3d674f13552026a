// Stand-in for the MSA OAID SDK (not served by any registry): receives the id supplier once the ids are ready.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}
