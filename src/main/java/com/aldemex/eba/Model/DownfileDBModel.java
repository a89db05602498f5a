/*
 * Records download progress for one city's package: the city, a version, and the current and
 * target file sizes, all kept as strings. Public fields with pass-through accessors; the sizes are
 * never parsed or compared here.
 */
package com.aldemex.eba.Model;

public class DownfileDBModel {
	public String mcity;          //城市
	
	public String mversion;       //版本号
	
	public String mdownfilesize;  //当前下载大小
	
	public String mtargetfilesize;//目标文件大小

	public String getMversion() {
		return mversion;
	}

	public void setMversion(String mversion) {
		this.mversion = mversion;
	}

	public String getMcity() {
		return mcity;
	}

	public void setMcity(String mcity) {
		this.mcity = mcity;
	}

	public String getMdownfilesize() {
		return mdownfilesize;
	}

	public void setMdownfilesize(String mdownfilesize) {
		this.mdownfilesize = mdownfilesize;
	}

	public String getMtargetfilesize() {
		return mtargetfilesize;
	}

	public void setMtargetfilesize(String mtargetfilesize) {
		this.mtargetfilesize = mtargetfilesize;
	}
	
	
}
