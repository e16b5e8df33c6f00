package com.support.brother.sqlite.analysis.infomation;

import java.io.Serializable;

/*
*  各情報クラスの基本クラス
* */
public class InfoBase implements Serializable {

}
