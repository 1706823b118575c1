#2024-01-10;

CREATE TABLE dw_tenant_info (
  tenant_id varchar(50) NOT NULL,
  tenant_name varchar(100) DEFAULT NULL,
  PRIMARY KEY (tenant_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
