[
  {"name": "Slideshow Maker", "url": "market://details?id=com.example.slideshow", "description": "{server}/json_data/thumbs/1.png"},
  {"name": "Video Cutter", "url": "market://details?id=com.example.cutter", "description": "{server}/json_data/thumbs/2.png"},
  {"name": "Photo Frames", "url": "market://details?id=com.example.frames", "description": "{server}/json_data/thumbs/3.png"},
  {"name": "Music Trimmer", "url": "market://details?id=com.example.trimmer", "description": "{server}/json_data/thumbs/4.png"},
  {"name": "Text on Photo", "url": "market://details?id=com.example.textphoto", "description": "{server}/json_data/thumbs/5.png"},
  {"name": "Collage Editor", "url": "market://details?id=com.example.collage", "description": "{server}/json_data/thumbs/6.png"},
  {"name": "Slow Motion", "url": "market://details?id=com.example.slowmotion", "description": "{server}/json_data/thumbs/7.png"}
]
