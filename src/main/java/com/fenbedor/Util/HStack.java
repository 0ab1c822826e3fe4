/*
 * Last-in-first-out stack over an ArrayList whose index 0 is the top, so push inserts at the front
 * and pop removes from it. The public length field is copied from the list size after each change.
 */
package com.fenbedor.Util;

import java.util.ArrayList;

public class HStack<E> {
	public int length = 0;
	private ArrayList<E> m_arrayObject = null;
	
	public HStack(){ m_arrayObject = new ArrayList<E>(); length = m_arrayObject.size(); }
	public HStack(int nCapa){  m_arrayObject = new ArrayList<E>(nCapa); length = m_arrayObject.size();}
	
	/**
	 * Inserting at index 0 shifts every element, so push and pop cost time linear in the size.
	 */
	public void push(E object){
		if(m_arrayObject == null) return;
		m_arrayObject.add(0, object); length = m_arrayObject.size();
	}
	
	public void clearpush(E object){
		if(m_arrayObject == null) return;
		m_arrayObject.clear();
		m_arrayObject.add(0, object);
		length = m_arrayObject.size();
	}
	
	public void clear(){
		if(m_arrayObject == null) return;
		m_arrayObject.clear();
		length = m_arrayObject.size();		
	}
	
	/**
	 * Returns null when empty, just as for a stored null element.
	 */
	public E pop(){
		if(m_arrayObject == null) return null;
		if(m_arrayObject.size() < 1) return null;
		E object = null;
		try{
			object = m_arrayObject.get(0);
			m_arrayObject.remove(0);
			length = m_arrayObject.size();
		}catch(Exception e){ }
		return object;
	}
	
	/**
	 * Index 0 is the most recently pushed element; indexes past the end return null.
	 */
	public E get(int index){
		if(m_arrayObject == null) return null;
		if(m_arrayObject.size() < index+1) return null;
		return m_arrayObject.get(index);
	}
	public E getdata() {
		if(m_arrayObject == null) return null;
		if(m_arrayObject.size() < 1) return null;
		return m_arrayObject.get(0);
	}
	
	/**
	 * Returns false when either index is past the end.
	 */
	public boolean swap(int first, int second) {
		if(m_arrayObject == null) return false;
		if(m_arrayObject.size() < first+1) return false;
		if(m_arrayObject.size() < second+1) return false;	
		try{
			E object = m_arrayObject.get(first);
			m_arrayObject.set(first, m_arrayObject.get(second));
			m_arrayObject.set(second, object);
		}catch(Exception e){ return false; }
		return true;
	}
}
