package jp.gr.java_conf.appdev.common;

//------------------------------------------------------------

public class ToDo{
}
