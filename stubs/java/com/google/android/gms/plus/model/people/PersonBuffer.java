// Stand-in for a Google+ person buffer of Google Play services (see com.google.android.gms.plus.Plus).
package com.google.android.gms.plus.model.people;

import java.util.ArrayList;
import java.util.List;

public class PersonBuffer
{
    private final List<Person> people;

    public PersonBuffer(List<Person> people)
    {
        this.people = new ArrayList<>(people);
    }

    public int getCount()
    {
        return people.size();
    }

    public Person get(int position)
    {
        return people.get(position);
    }

    public void release()
    {
        people.clear();
    }
}
