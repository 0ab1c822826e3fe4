/*
 * Wraps an ArrayList under deque-style names: insertion at the front, back or an index, removal by
 * index, and head and tail reads that return null on an empty list.
 */
package com.fenbedor.Objects;

import java.util.ArrayList;

/**
 * List
 */

public class HList<T>
{
	// member var
	private ArrayList<T> m_arrayList = new ArrayList<>();

	/**
	 * Constructor
	 */
	public HList()
	{

	}

	/**
	 * Returns the live backing list, so changes made through it show in this HList.
	 */
	public ArrayList<T> GetArrayList()	{  return m_arrayList;		}

	public Object[] toArray()			{  return m_arrayList.toArray();	}
	public int size()					{  return m_arrayList.size();		}
	public boolean empty()				{  return m_arrayList.size() < 1;	}
	public T get(int index)				{  return m_arrayList.get(index);	}

	public void push_front(T element)			{  m_arrayList.add(0, element);}
	public void push_back(T element)			{  m_arrayList.add(element);	}
	public void push_index(T element, int index){  m_arrayList.add(index, element);	}

	/**
	 * Inserts a null element and returns that slot, so the result is always null; the slot has to
	 * be filled through GetArrayList().set.
	 */
	public T push_front()
	{
		m_arrayList.add(0, null);
		return m_arrayList.get(0);
	}

	public T push_back()
	{
		m_arrayList.add(null);
		return m_arrayList.get(m_arrayList.size()-1);
	}

	public T push_index(int index)
	{
		m_arrayList.add(index, null);
		return m_arrayList.get(index);
	}

	public void erase(int index)
	{
		// An index at or past the end is ignored; a negative index still reaches ArrayList.remove,
		// which throws.
		if(m_arrayList.size() <= index)
		{
			return;
		}

		m_arrayList.remove(index);
	}

	public void clear()
	{
		m_arrayList.clear();
	}

	public T head()
	{
		// A null result here cannot be told apart from a stored null element.
		if(m_arrayList.size() == 0)
		{
			return null;
		}

		return m_arrayList.get(0);
	}

	public T tail()
	{
		if(m_arrayList.size() == 0)
		{
			return null;
		}

		return m_arrayList.get(m_arrayList.size()-1);
	}
}
