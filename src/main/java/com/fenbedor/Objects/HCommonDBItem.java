package com.fenbedor.Objects;

// HDBItem의 table 중 하나인 data table의 한 item 구현
public class HCommonDBItem {
	// parent
	public HDBItem dbParent = null;
	
	public int ID = -1; 		// index
	public String section = ""; // HCommonDBSection으로 구현되어 항목들의 한 section에 해당	
	public int[]intVal = new int[3]; // int 3개
	public double[]doubleVal = new double[3]; // double 3개
	public String[]stringVal = new String[8]; // string 8개
	public String regdate = new String(""); // 등록일자
	public String updatedate = new String(""); // 갱신일자
	
	public HCommonDBItem( HDBItem dbParent )
	{
		this.dbParent = dbParent;
		
		// 변수 초기화
		for( int i = 0; i < intVal.length; i++ ) intVal[i] = 0;
		for( int i = 0; i < doubleVal.length; i++ ) doubleVal[i] = 0.0;
		for( int i = 0; i < stringVal.length; i++ ) stringVal[i] = new String("");
	}
	
	// 이 item을 db 갱신
	public void UpdateDB()
	{
		if( dbParent != null )
			dbParent.UpdateCommonDBItem( this );
	}
	
	public void DeleteFromDB()
	{
		if( dbParent != null )
			dbParent.DeleteCommonDBItem( this.ID );
	}
}
