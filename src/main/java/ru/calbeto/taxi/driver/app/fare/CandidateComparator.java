/*
 * Orders Candidate objects ascending by sortKey; the raw-typed compare casts both arguments to
 * Candidate and delegates to the typed overload.
 */
package ru.calbeto.taxi.driver.app.fare;

import java.util.Comparator;

class CandidateComparator implements Comparator
{
    CandidateComparator(TaxometerController taxometerController)
    {
        owner=taxometerController;
    }
    public int compare(Candidate arg0, Candidate arg1)
    {
        // Equal keys, and any NaN key (both tests are then false), give 0.
        if (arg0.sortKey<arg1.sortKey) return -1; else
            if (arg0.sortKey>arg1.sortKey) return 1; else return 0;
    }

    final TaxometerController owner;

    @Override
    public int compare(Object o1, Object o2)
    {
        return compare((Candidate) o1, (Candidate) o2);
    }
}
