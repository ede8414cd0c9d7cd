package game.packageInterface;

public final class R
{
	// 禁止实例化 
	private R() {}
	
	public static final class drawable
	{	
		// 禁止实例化
		private drawable() {}
		
		// 按钮 
		public static final int cc2d_game_close_web		=	0x7f070066;
		
	}
	
	public static final class layout
	{
		// 禁止实例化
		private layout() {}
		
		// 网页UI布局 
		public static final int web_layout	=	0x7f0a0064;
	}
	
	public static final class string
	{	
		// 禁止实例化
		private string() {}
		
		// 网页加载异常提示语
		public static final int cc2dx_games_notice_exception		=	0x7f0d0028;
		
		// 关闭网页具体事项
		public static final int cc2dx_games_webview_close_web		=	0x7f0d0029;
		
		// 文件选择器事项 
		public static final int cc2dx_games_webview_file_choose		=	0x7f0d002a;
	}
}
